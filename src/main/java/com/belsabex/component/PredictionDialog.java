/*
 * Shows a match prediction dialog in which the user picks a home win, away win or draw, or sets an
 * exact score and goal scorers, optionally adds a token booster, and then submits a new prediction
 * or amends an existing one. The current choice lives in the prediction field, which is either
 * PredictionManager's pending entry for the game, a copy rebuilt from the edited submitted
 * prediction, or created on the first choice; both team views hold a reference to that same
 * object. Changes arrive through updatePrediction, complicated or setBooster. updateUI repaints
 * the highlights and score labels, and recalculate posts the prediction to score/calculate with a
 * PotentialScoreCallback. Booster costs are taken from and given back to the current scene's
 * UserProfile gold_tokens as boosters are added, removed or cancelled.
 */
package com.belsabex.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.belsabex.Constants;
import com.belsabex.OverviewActivity;
import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.RequestManager;
import com.belsabex.api.model.Game;
import com.belsabex.api.model.Player;
import com.belsabex.api.model.PredictionCalculation;
import com.belsabex.api.model.Team;
import com.belsabex.api.model.TokenBoost;
import com.belsabex.api.model.UserProfile;
import com.belsabex.api.prediction.GamePrediction;
import com.belsabex.api.prediction.PlayerPrediction;
import com.belsabex.api.prediction.PredictionManager;
import com.belsabex.api.prediction.PredictionType;
import com.belsabex.api.prediction.SubmittedPlayerPrediction;
import com.belsabex.api.prediction.SubmittedPrediction;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.api.v2.callback.PotentialScoreCallback;
import com.belsabex.helpers.ProgressDialogBuilder;
import com.belsabex.scene.SceneManager;
import com.belsabex.scene.impl.ComplicatedPredictionManager;
import com.belsabex.scene.impl.MakePredictionManager;
import com.belsabex.scene.impl.MyPredictionsManager;
import com.belsabex.util.TypefaceManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PredictionDialog extends Dialog {    

	/**
	 * Index 0 is the home team view and index 1 the away team view; both are filled in the
	 * constructor, and updateUI and refresh assume neither is null.
	 */
	private ComplexPredictionTeamView[] teamView = new ComplexPredictionTeamView[2];
	/**
	 * Index 0 is the remove label and indices 1 to 10 hold the scores 0 to 9, so TeamScorePicker
	 * subtracts one from the picked index to get the score.
	 */
	private String[] options;
	private MyPredictionDialog myPredictionDialog;
	private boolean editing = false;
	/**
	 * Non-null only when amending a submitted prediction; it switches confirm to submitAmend and
	 * is the baseline for the token refund on cancel.
	 */
	public SubmittedPrediction editedPrediction;
	/**
	 * Stays null until the user makes a choice, and goes back to null when the prediction is
	 * removed.
	 */
	public GamePrediction prediction;
	private final Game game;
	
	
	/**
	 * Chaining setter for the parent dialog, which a successful amend also dismisses.
	 */
	public PredictionDialog dialog(MyPredictionDialog dialog) {
		setMyPredictionDialog(dialog);
		return this;
	}
	
	// Simple prediction constructor
	public PredictionDialog(Context context, Game game) {
		this(context, game, null);
	}
	
	/**
	 * Builds the amend body keyed by the edited prediction's id, wraps it under "prediction" and
	 * posts it asynchronously; the team score and scorer parts are sent only for a COMPLICATED
	 * type.
	 */
	private void submitAmend() {
		FlurryAgent.logEvent("Prediction amended");
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", editedPrediction.id);
		parameters.put("prediction_type", prediction.prediction_type);
		// A null booster is sent as -1, the same "no booster" marker the rest of the class uses.
		parameters.put("booster", prediction.booster != null ? prediction.booster : -1);
		if(PredictionType.getForType(prediction.prediction_type) == PredictionType.COMPLICATED) {
			parameters.put("home_team_prediction", prediction.home_team_prediction);
			parameters.put("away_team_prediction", prediction.away_team_prediction);
		}
		parameters.put("potential_points", prediction.potential_points);
		try {
			// The progress dialog opens before the request, and every callback path dismisses it
			// first.
			ProgressDialogBuilder builder = ProgressDialogBuilder.create(getContext()).title(getContext().getString(R.string.please_wait));
			builder.msg(R.string.amending_prediction).onTop().progress(-1).show();
			final ProgressDialog dialog = builder.get();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("prediction", parameters);
			HttpRequest request = RequestManager.get("prediction/amend").post(params).async();
			request.callback(new APICallback() {
				
				@Override
				public void finished(String json) {
					dialog.dismiss();
					// On success this dialog and the parent dialog close and the scene reloads, so
					// dialog(...) must have set the parent before confirm is pressed.
					dismiss();
					getMyPredictionDialog().dismiss();
					OverviewActivity.get().getCurrentManager().refresh();
				}
				
				@Override
				public void exception(Exception e) {
					dialog.dismiss();
					Toast.makeText(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void error(int opcode, boolean fatal) {
					dialog.dismiss();
					if(opcode == Constants.OPCODE_DEADLINE_MISSED) {
						Toast.makeText(getContext(), R.string.deadline_missed, Toast.LENGTH_SHORT).show();
					}else if(opcode == Constants.OPCODE_UNABLE_TO_FIND_GAME) {
						Toast.makeText(getContext(), R.string.invalid_game, Toast.LENGTH_SHORT).show();
					} else if(opcode == Constants.OPCODE_UNABLE_TO_FIND_TEAM) {
						Toast.makeText(getContext(), R.string.invalid_player, Toast.LENGTH_SHORT).show();
					} else if(opcode == Constants.OPCODE_UNABLE_TO_FIND_LEAGUE) {
						Toast.makeText(getContext(), R.string.unable_to_find_leauge, Toast.LENGTH_SHORT).show();
					} else if(opcode == Constants.OPCODE_WRONG_ACCOUNT_FOR_PREDICTION) {
						Toast.makeText(getContext(), R.string.not_your_prediction, Toast.LENGTH_SHORT).show();
					}
					
				}
			}).execute();
		}catch (Exception e) {
			// Failures while building or sending the request are only printed, and the user sees
			// nothing.
			e.printStackTrace();
		}
	}

	public PredictionDialog(Context context, Game game, SubmittedPrediction edit) {
		super(context);
		this.game = game;
		this.editedPrediction = edit;
		// For example, options becomes the remove label followed by "0" to "9", eleven entries in
		// all.
		options = new String[11];
		options[0] = context.getString(R.string.remove_prediction);
		for(int i = 0; i <= 9; i++) {
			options[i + 1] = Integer.toString(i);
		}
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.prediction_complex_screen);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Back presses and outside touches cannot close the dialog, so it closes only through the
		// cancel button, whose token refund then runs, or through confirm.
		setCanceledOnTouchOutside(false);	
		setCancelable(false);
		
		final Button addBoosterButton = (Button) findViewById(R.id.prediction_popup_booster_button);
		final Button removeScorers;

		TypefaceManager.get().set(getWindow().getDecorView(),
				"agenda-med", 
				R.id.booster_popup_useabooster_label, 
				R.id.prediction_middle_draw, 
				R.id.prediction_popup_cancel_button,
				R.id.prediction_popup_confirm_button);
		TypefaceManager.get().set(getWindow().getDecorView(),
				"agenda-bold", 
				R.id.prediction_popup_remove_scorers_button,
				R.id.prediction_middle_points,
				R.id.prediction_middle_booster_label,
				R.id.prediction_middle_booster_amount,
				R.id.prediction_middle_home_score,
				R.id.prediction_middle_away_score);
		
		addBoosterButton.setTypeface(TypefaceManager.get().get("agenda-bold"));

		LinearLayout dynamicLayout = (LinearLayout) findViewById(R.id.prediction_complex_dynamic_view);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		removeScorers = (Button) findViewById(R.id.prediction_popup_remove_scorers_button);

		removeScorers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scorers are cleared in place on the shared object, and refresh(true) repaints
				// the dialog and asks the server for new points.
				if(prediction != null) {
					prediction.home_team_prediction.scorers.clear();
					prediction.away_team_prediction.scorers.clear();
					FlurryAgent.logEvent("Reset Scorers on prediction clicked");
					refresh(true);
				}
			}
		});

		// The pending object itself is used, not a copy, and the cancel handler's identity check
		// against PredictionManager depends on that.
		GamePrediction pending = PredictionManager.get().retrieve(game.id);
		if(pending != null) {
			prediction = pending;
		}else if(editedPrediction != null) {
			// make a new editable prediction
			prediction = new GamePrediction(edit.game.id);
			prediction.booster = edit.booster_id;
			prediction.prediction_type = edit.prediction_type;
			prediction.home_team_prediction.setScore(edit.home_score);
			prediction.away_team_prediction.setScore(edit.away_score);
			if(edit.player_predictions != null) {
				// Each submitted scorer is filed under the team its player belongs to, and a
				// player belonging to neither team is dropped.
				for(SubmittedPlayerPrediction spp : edit.player_predictions) {
					Player player = Facade.playerLookupTable.get(spp.player_id);
					PlayerPrediction pp = new PlayerPrediction(spp.player_id, spp.player_score);
					if(player.team_id == game.home_team.id) {
						prediction.home_team_prediction.scorers.add(pp);
					} else if(player.team_id == game.away_team.id) {
						prediction.away_team_prediction.scorers.add(pp);
					}
				}
			}
								
			// The stored points are carried over so update() can show them without waiting for a
			// recalculation.
			prediction.potential_points = edit.potential_points;
		}
		for(int i = 0; i < 2; i++) {
			final Team team = (i == 0 ? game.home_team : game.away_team);
			final ComplexPredictionTeamView view = new ComplexPredictionTeamView(this, prediction, game, team, inflater);
			view.buildDynamic();
			// The home view is inserted at index 0 and the away view at index 2, which leaves the
			// child at index 1 between them.
			dynamicLayout.addView(view.get(), i == 1 ? 2 : 0);
			teamView[i] = view;
			// i == 0 is the home side and maps to TEAM_1_WIN; i == 1 maps to TEAM_2_WIN.
			final PredictionType predType = (i == 1 ? PredictionType.TEAM_2_WIN : PredictionType.TEAM_1_WIN);
			View.OnClickListener simplePredictionListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Simple win taps are ignored once the prediction has an exact score, which
					// the user must first remove through the score picker.
					if(prediction == null || prediction.prediction_type != PredictionType.COMPLICATED.getValue()) {
						updatePrediction(predType, -1, -1);
						FlurryAgent.logEvent("Simple win prediction pressed");
					}

				}
			};
			// The team name, the shirt area and the shirt all share the same win listener.
			View teamName = view.get().findViewById(R.id.pred_dyn_team_name);
			View shirtParent = view.get().findViewById(R.id.prediction_dyn_shirt_layout);
			View shirt = view.get().findViewById(R.id.my_pred_dyn_home_team_shirt);
			teamName.setOnClickListener(simplePredictionListener);
			shirtParent.setOnClickListener(simplePredictionListener);
			shirt.setOnClickListener(simplePredictionListener);
		}

		// These first score listeners are later swapped or removed by updateUI, depending on
		// whether scorers exist.
		View homeScore = findViewById(R.id.prediction_middle_home_slider);
		View awayScore = findViewById(R.id.prediction_middle_away_slider);

		homeScore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(getContext());
				b.setTitle(R.string.pick_a_score);
				b.setItems(options, new TeamScorePicker(true));
				b.show();
				FlurryAgent.logEvent("Complex Home score pressed");
			}
		});

		awayScore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(getContext());
				b.setTitle(R.string.pick_a_score);
				b.setItems(options, new TeamScorePicker(false));
				b.show();
				FlurryAgent.logEvent("Complex Away score pressed");
			}
		});

		Button b = (Button) findViewById(R.id.prediction_middle_draw);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A draw tap follows the same rule as the win taps and is ignored while an exact
				// score is set.
				if(prediction == null || prediction.prediction_type != PredictionType.COMPLICATED.getValue()) {
					updatePrediction(PredictionType.DRAW, -1, -1);
					FlurryAgent.logEvent("Simple draw pressed");

				}
			}
		});

		TextView dateText = (TextView) findViewById(R.id.booster_popup_useabooster_label);
		dateText.setText(game.timestamp());

		final Button cancel = (Button) findViewById(R.id.prediction_popup_cancel_button);
		final Button confirm = (Button) findViewById(R.id.prediction_popup_confirm_button);

		cancel.setTypeface(TypefaceManager.get().get("agenda-light"));
		confirm.setTypeface(TypefaceManager.get().get("agenda-light"));

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm does nothing until some prediction exists.
				if(prediction != null) {
					if(editedPrediction == null) {
						// A new prediction is handed to PredictionManager, and the scene's content
						// is refreshed only when the current scene is a MakePredictionManager.
						PredictionManager.get().submitReadyToSend(prediction);
						PredictionDialog.this.dismiss();
						SceneManager currentManager = OverviewActivity.get().getCurrentManager();
						if(currentManager instanceof MakePredictionManager) {
							MakePredictionManager manager = (MakePredictionManager) currentManager;
							manager.refreshDynamicContent();
						}
					} else {
						submitAmend();
					}

				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Prediction canceled");
				// Cancel drops a prediction that PredictionManager doesn't hold, so the tokens its
				// booster changes took from or gave to the profile go back.
				if(prediction != PredictionManager.get().retrieve(game.id)) {
					// For example, on an edit whose booster cost 3 that was swapped for one
					// costing 5, the profile has lost 2 net, so spent is 2 and those 2 go back;
					// removing the 3-cost booster gives spent = 0 - 3 = -3 and takes the refund
					// back.
					int spent = cost(prediction == null ? null : prediction.booster) - cost(editedPrediction == null ? null : editedPrediction.booster_id);
					if(spent != 0) {
						profile().gold_tokens += spent;
					}
				}
				cancel();
			}
		});
		// Only a new prediction starts with no booster; a loaded one keeps its own for update().
		if(prediction == null) {
			// With no prediction this only resets the booster label and button to the add state,
			// because recalculate returns early when prediction is null.
			setBooster(null, true);
		}
		if(pending != null) {
			// A loaded prediction is painted from its stored values instead of being recalculated.
			update();
		}
		if(edit != null) {
			update();
		}
	}

	/**
	 * Paints the whole dialog from the current prediction and expects that prediction to be
	 * non-null; a null booster and -1 both count as no booster.
	 */
	private void update() {
		updateUI(prediction.simpleType());
		final TextView boosterAmount = (TextView) findViewById(R.id.prediction_middle_booster_amount);
		// A stored booster of 0 is normalised to null so the checks below treat it as no booster.
		if(prediction.booster == 0) {
			prediction.booster = null;
		}
		boosterAmount.setText(prediction.booster == null ? getContext().getString(R.string.no)
				: prediction.booster == -1 ? getContext().getString(R.string.no) 
						: 
							Facade.tokenBoostLookupTable.get(prediction.booster).name);
		Button addBoosterButton = (Button)  findViewById(R.id.prediction_popup_booster_button);
		addBoosterButton.setText(prediction.booster == null ? R.string.add_booster : prediction.booster == -1 ? R.string.add_booster : R.string.remove_booster);
		addBoosterButton.setOnClickListener(prediction.booster == null ? ADD_BOOSTER : prediction.booster == -1 ? ADD_BOOSTER :  REMOVE_BOOSTER);
		updateScore(prediction.potential_points);
		// The team views are rebuilt so the loaded scorers appear in them.
		teamView[0].buildDynamic();
		teamView[1].buildDynamic();
	}
	
	/**
	 * A null type removes the prediction entirely; any other type is applied and followed by a
	 * recalculation, and for COMPLICATED the home and away scores are stored too.
	 */
	public void updatePrediction(PredictionType type, int home, int away) {
		if(prediction == null) {
			prediction = new GamePrediction(game.id);
		}
		if(type != null) {
			this.prediction.setType(type);
			if(type == PredictionType.COMPLICATED) {
				this.prediction.home_team_prediction.setScore(home);
				this.prediction.away_team_prediction.setScore(away);
				// Now we need to figure out which simple type to set the UI to
				PredictionType comType = null;
				// The highlight follows the exact score: for example, 2-1 highlights the home
				// team, 0-3 the away team, and 1-1 the draw button.
				if(home == away) {
					comType = PredictionType.DRAW;
				} else if(home > away) {
					comType = PredictionType.TEAM_1_WIN;
				}else if(away > home) {
					comType = PredictionType.TEAM_2_WIN;
				}
				updateUI(comType);
			}else {
				updateUI(type);
			}
			recalculate();
		} else {
			// Removing the prediction refunds its booster cost, and setBooster(null, false) marks
			// it -1 without recalculating, since the prediction is about to be dropped.
			if(this.prediction.booster != null && this.prediction.booster != -1) {
				UserProfile profile = profile();
				profile.gold_tokens += Facade.tokenBoostLookupTable.get(this.prediction.booster).point_cost;
				setBooster(null, false);
			}
			// This call runs while prediction is still set, so the dropped object also gets 0
			// points before the label resets.
			updateScore(0);
			prediction = null;
			updateUI(null);
			// Scorers are cleared on PredictionManager's stored entry, not on the object just
			// dropped; refresh(false) then points the team views at null and rebuilds them without
			// recalculating.
			clearComplexPrediction();
			refresh(false);
		}
	}
	
	/**
	 * Shows a progress dialog and posts a PredictionCalculation built from the type and booster
	 * multiplier; scores and scorer entries are added only for a COMPLICATED prediction.
	 */
	private void recalculate() {
		try {
			if(prediction != null) {
				ProgressDialog pd = ProgressDialogBuilder.create(getContext()).title(R.string.calculating)
						.msg(R.string.calculating_points).onTop().show().get();
				PredictionCalculation pc = new PredictionCalculation(prediction.prediction_type, getMultiplier());
				if(prediction.prediction_type == PredictionType.COMPLICATED.getValue()) {
					pc.away_score = prediction.away_team_prediction.getScore();
					pc.home_score = prediction.home_team_prediction.getScore();
					List<PredictionCalculation.PlayerPredictionEntry> entries = new ArrayList<>();
					for(PlayerPrediction scorer : this.prediction.home_team_prediction.scorers) {
						PredictionCalculation.PlayerPredictionEntry entry = new PredictionCalculation.PlayerPredictionEntry();
						Player player = Facade.playerLookupTable.get(scorer.player_id);
						entry.prediction_goals = scorer.goals;
						// Each scorer's multiplier is looked up by the player's position index in
						// the shared table.
						entry.prediction_multiplier = ComplicatedPredictionManager.multiplier[player.position];
						entries.add(entry);
					}
					for(PlayerPrediction scorer : this.prediction.away_team_prediction.scorers) {
						PredictionCalculation.PlayerPredictionEntry entry = new PredictionCalculation.PlayerPredictionEntry();
						Player player = Facade.playerLookupTable.get(scorer.player_id);
						entry.prediction_goals = scorer.goals;
						entry.prediction_multiplier = ComplicatedPredictionManager.multiplier[player.position];
						entries.add(entry);
					}
					pc.prediction_scorers = entries.toArray(new PredictionCalculation.PlayerPredictionEntry[entries.size()]);
					System.out.println(Arrays.toString(pc.prediction_scorers));
				}
				// The progress dialog and this dialog are handed to PotentialScoreCallback.
				RequestManager.get("score/calculate").post(pc).async().callback(new PotentialScoreCallback(pd, this)).execute();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the points on the current prediction, if there is one, and posts the label change
	 * through the view, so the text and fade run on the UI thread whichever thread calls this.
	 */
	public void updateScore(final int score) {
		if(prediction != null) {
			this.prediction.potential_points = score;
		}
		final TextView view = (TextView) findViewById(R.id.prediction_middle_points);
		Runnable r = new Runnable() {

			@Override
			public void run() {
				// The formatting uses the default locale, so for example 1500 shows as "1,500" in
				// an English locale.
				view.setText(NumberFormat.getInstance().format(score));
				view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_in));
			}
		};
		view.post(r);	
	}


	/**
	 * Applies the given goal scorer predictions; any scorer makes this
	 * a complicated prediction.
	 */
	public void complicated(
			SparseArray<PlayerPrediction> homePredictions,
			SparseArray<PlayerPrediction> awayPredictions) {
		// When no prediction exists yet, one is created and both team views are pointed at it so
		// they all edit the same object.
		if(prediction == null) {
			prediction = new GamePrediction(game.id);
			for(int i = 0; i < teamView.length; i++) {
				teamView[i].prediction = prediction;
			}
		}
		// With both arrays empty, the type is left as it was rather than being reset.
		if(homePredictions.size() > 0 || awayPredictions.size() > 0) {
			prediction.prediction_type = PredictionType.COMPLICATED.getValue();
		}
		prediction.update(homePredictions, awayPredictions);
	}

	/**
	 * TEAM_1_WIN, TEAM_2_WIN and DRAW each set a highlight; null or any other type clears all
	 * three.
	 */
	private void updateUI(PredictionType type) {
		if(type == PredictionType.TEAM_1_WIN) {
			updateDynamicTeam(teamView[0].get(), true);
			updateDynamicTeam(teamView[1].get(), false);
			findViewById(R.id.prediction_middle_draw).setBackgroundColor(getContext().getResources().getColor(R.color.seperator_grey));
		} else if(type == PredictionType.TEAM_2_WIN) {
			updateDynamicTeam(teamView[0].get(), false);
			updateDynamicTeam(teamView[1].get(), true);
			findViewById(R.id.prediction_middle_draw).setBackgroundColor(getContext().getResources().getColor(R.color.seperator_grey));
		} else if(type == PredictionType.DRAW) {
			updateDynamicTeam(teamView[0].get(), false);
			updateDynamicTeam(teamView[1].get(), false);
			findViewById(R.id.prediction_middle_draw).setBackgroundColor(getContext().getResources().getColor(R.color.prediction_selected_team_blue));
		} else {
			updateDynamicTeam(teamView[0].get(), false);
			updateDynamicTeam(teamView[1].get(), false);
			findViewById(R.id.prediction_middle_draw).setBackgroundColor(getContext().getResources().getColor(R.color.seperator_grey));
		}
		// With no prediction, the score labels show "+" and the points show 0.
		if(modified() == false) {
			clearComplexPrediction();
			updateTeamScoreUi(-1, -1);
			updateScore(0);
		} else {
			// Exact scores are shown only for COMPLICATED predictions.
			if(prediction.prediction_type == PredictionType.COMPLICATED.getValue()) {
				View homeScore = findViewById(R.id.prediction_middle_home_slider);
				View awayScore = findViewById(R.id.prediction_middle_away_slider);
				// If we already have a complex prediction going on, we need to disable scores from
				// changing, user needs to clear it to enable it again
				if(prediction.away_team_prediction.scorers.size() > 0 || prediction.home_team_prediction.scorers.size() > 0) {
					homeScore.setOnClickListener(null);
					awayScore.setOnClickListener(null);	
				} else {
					// No complex predictions on the go, so allow the scores to be changed from here
					homeScore.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AlertDialog.Builder b = new AlertDialog.Builder(getContext());
							b.setTitle("Pick A Score");
							b.setItems(options, new TeamScorePicker(true));
							b.show();
						}
					});

					awayScore.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AlertDialog.Builder b = new AlertDialog.Builder(getContext());
							b.setTitle("Pick A Score");
							b.setItems(options, new TeamScorePicker(false));
							b.show();
						}
					});
				}
				// The labels show the stored numbers, for example "2" and "1".
				updateTeamScoreUi(prediction.home_team_prediction.getScore(), prediction.away_team_prediction.getScore());
			} else {
				// Otherwise reset the score display
				updateTeamScoreUi(-1, -1);
			}
		}
	}

	/**
	 * If either side is -1, both labels show "+" as the empty placeholder.
	 */
	private void updateTeamScoreUi(int home, int away) {
		TextView homeScore = (TextView) findViewById(R.id.prediction_middle_home_score);
		TextView awayScore =(TextView) findViewById(R.id.prediction_middle_away_score);
		if(home == -1 || away == -1) {
			homeScore.setText("+");
			awayScore.setText("+");
		}else {
			homeScore.setText(Integer.toString(home));
			awayScore.setText(Integer.toString(away));
		}
	}

	/**
	 * A selected team gets the blue background on its info area and scorer button; an unselected
	 * one gets white.
	 */
	private void updateDynamicTeam(View view, boolean selected) {
		View shirtParent = view.findViewById(R.id.pred_dyn_team_info);
		View scorersButton = view.findViewById(R.id.pred_dyn_add_scorer_button);
		int color = getContext().getResources().getColor(selected ? R.color.prediction_selected_team_blue : R.color.white);
		shirtParent.setBackgroundColor(color);
		scorersButton.setBackgroundColor(color);
	}

	private boolean modified() {
		return prediction != null;
	}

	/**
	 * Turns a pick in the score list into an exact score for one side, keeping the other side's
	 * current score.
	 */
	private class TeamScorePicker implements DialogInterface.OnClickListener {

		private final boolean home;

		public TeamScorePicker(boolean home) {
			this.home = home;
		}


		@Override
		public void onClick(DialogInterface dialog, int which) {
			// For example, index 0 gives -1, which means remove, and index 3 gives a score of 2.
			int score = which - 1;
			int home_score = 0;
			int away_score = 0;
			if(home) {
				home_score = score;
			} else {
				away_score = score;
			}
			// The other side keeps the score it already has; with no prediction it starts at 0.
			if(prediction != null) {
				if(home) {
					away_score = prediction.away_team_prediction.getScore();
				} else {
					home_score = prediction.home_team_prediction.getScore();
				}
			}
			if(score  != -1) {
				// A negative score on the other side, such as one never set, becomes 0, so picking
				// home 2 on a simple prediction gives 2-0.
				if(home_score < 0) {
					home_score = 0;
				}
				if(away_score < 0) {
					away_score = 0;
				}
				updatePrediction(PredictionType.COMPLICATED, home_score, away_score);
			}else {
				// The remove option clears the whole prediction, not just one side.
				updatePrediction(null, -1, -1);
			}
			dialog.dismiss();
		}
	}

	private void clearComplexPrediction() {
		// This local variable shadows the field and refers to PredictionManager's stored entry for
		// the game, which may differ from the one being edited.
		GamePrediction prediction = PredictionManager.get().retrieve(game.id);
		if(prediction != null) {
			prediction.away_team_prediction.scorers.clear();
			prediction.home_team_prediction.scorers.clear();
		}
	}

	/**
	 * Points both team views at the current prediction and rebuilds them; passing true also
	 * repaints the highlights and scores and recalculates.
	 */
	public void refresh(boolean refresh) {
		for(ComplexPredictionTeamView view : teamView) {
			view.prediction = prediction;
			view.buildDynamic();
		}
		if(refresh) {
			if(prediction != null) {
				updateUI(prediction.simpleType());
			} else {
				updateUI(null);
			}
			recalculate();
		}
	}
	
	private int cost(Integer booster) {
		// A null, 0 or -1 booster costs nothing; any positive id costs its table entry's
		// point_cost.
		return booster != null && booster > 0 ? Facade.tokenBoostLookupTable.get(booster).point_cost : 0;
	}
	
	private int getMultiplier() {
		// Gives 1 with no prediction or no booster, otherwise the booster's boost value.
		return prediction != null ? prediction.booster != null && prediction.booster != -1 ? Facade.tokenBoostLookupTable.get(prediction.booster).boost : 1 : 1;
	}
	
	private final View.OnClickListener ADD_BOOSTER = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A booster can be added only when none is set, and the booster picker is given this
			// dialog.
			if(prediction == null || prediction.booster == null || prediction.booster == -1) {
				new UseBoosterDialog(getContext(), PredictionDialog.this).show();
			}
		}
	};
	
	/**
	 * A null boost marks the prediction as boosterless (-1) without creating one; a non-null boost
	 * creates the prediction if needed, records the id and charges its cost. No refund happens
	 * here, so removal paths give the old cost back before calling.
	 */
	public void setBooster(TokenBoost boost, boolean recalc) {
		if(boost == null) {
			if(prediction != null) {
				this.prediction.booster = -1;
			}
		} else {
			if(prediction == null) {
				prediction = new GamePrediction(game.id);
			}
			this.prediction.booster = boost.id;
			// The cost is charged immediately, and the cancel, removal and remove-prediction paths
			// give it back.
			profile().gold_tokens-=boost.point_cost;
		}
		final TextView boosterAmount = (TextView) findViewById(R.id.prediction_middle_booster_amount);
		boosterAmount.setText(boost == null ? getContext().getString(R.string.no) : boost.name);
		if(recalc) {
			recalculate();
		}
		final Button addBoosterButton = (Button)  findViewById(R.id.prediction_popup_booster_button);
		addBoosterButton.setText(boost == null ? R.string.add_booster : R.string.remove_booster);	
		addBoosterButton.setOnClickListener(boost == null ? ADD_BOOSTER :  REMOVE_BOOSTER);
	}
	
	private final View.OnClickListener REMOVE_BOOSTER = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Gives the booster's cost back to the profile, then clears the booster and
			// recalculates the points.
			if(prediction.booster != -1) {
				FlurryAgent.logEvent("Booster removed");
				UserProfile profile = profile();
				profile.gold_tokens+=Facade.tokenBoostLookupTable.get(prediction.booster).point_cost;
				setBooster(null, true);
			}
		}
	};
	
	

	/**
	 * The profile comes from the current scene, and only the make-predictions and my-predictions
	 * scenes are accepted; any other scene throws.
	 */
	private UserProfile profile() {
		SceneManager curMan = OverviewActivity.get().getCurrentManager();
		UserProfile profile;
		if(curMan instanceof MakePredictionManager) {
			MakePredictionManager makePredictions = (MakePredictionManager) curMan;
			profile = makePredictions.getProfile();
		} else if(curMan instanceof MyPredictionsManager){
			MyPredictionsManager manager = (MyPredictionsManager) curMan;
			profile = manager.getProfile();
		}else {
			throw new RuntimeException("Internal Error: Current Scene isn't MakePredictions!");
		}
		return profile;
	}

	public MyPredictionDialog getMyPredictionDialog() {
		return myPredictionDialog;
	}

	/**
	 * Set through dialog(...) when this dialog is opened from a MyPredictionDialog.
	 */
	public void setMyPredictionDialog(MyPredictionDialog myPredictionDialog) {
		this.myPredictionDialog = myPredictionDialog;
	}
}
