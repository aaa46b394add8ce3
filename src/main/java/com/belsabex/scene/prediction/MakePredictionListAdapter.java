/*
 * Binds the games open for prediction to rows, each either editable or locked. The constructor
 * finds the first game outside the profile's current game week, tells the manager about it and
 * later marks that row with a label. getView looks up the game's unsent and submitted predictions
 * in the PredictionManager singleton by game id: current-week rows with nothing submitted get
 * listeners that open a PredictionDialog, while other rows are greyed and inert. updateView paints
 * the chosen side and scores, and the cancel button drops an unsent prediction, refunds booster
 * tokens and asks the current scene to refresh.
 */
package com.belsabex.scene.prediction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belsabex.OverviewActivity;
import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.model.Game;
import com.belsabex.api.prediction.GamePrediction;
import com.belsabex.api.prediction.PredictionManager;
import com.belsabex.api.prediction.PredictionType;
import com.belsabex.api.prediction.SubmittedPrediction;
import com.belsabex.component.PredictionDialog;
import com.belsabex.internal.Persistant;
import com.belsabex.scene.SceneManager;
import com.belsabex.scene.impl.MakePredictionManager;
import com.belsabex.util.TypefaceManager;

import java.util.Locale;

public class MakePredictionListAdapter extends ArrayAdapter<Game> {
	/**
	 * Time in milliseconds of the last dialog opened from any row; one value is shared by every
	 * row, so a tap within 100 ms of it is dropped.
	 */
	private long lastOpened = 0;
	
	/**
	 * Index of the first game whose week differs from the profile's; it stays -1 when every game
	 * is in the current week, so no row matches it.
	 */
	private int firstNextWeek = -1;
	
	private final MakePredictionManager manager;
	
	public MakePredictionListAdapter(MakePredictionManager manager, Context context, Game[] games) {
		super(context, 0, games);
		
		this.manager = manager;
		
		// Stops at the first mismatch, so for weeks 7, 7, 8, 8 with the profile in week 7 the
		// index is 2, and setFirstUnlockPosition is called once or not at all.
		for (int i = 0; i < games.length; ++i) {
			final Game g = games[i];
			if (g.game_week != Persistant.profile.game_week) {
				firstNextWeek = i;
				manager.setFirstUnlockPosition(i);
				break;
			}
		}
	}
	
	/**
	 * A homeScore of -1 means no exact score and puts dashes in both score fields; awayScore is
	 * read only when homeScore is not -1.
	 */
	private void updateView(View rootView, final PredictionType simplePrediction, final int homeScore, final int awayScore, final int potentialPoints) {
		final int whiteColor = rootView.getContext().getResources().getColor(R.color.white);
		final int blueColor = rootView.getContext().getResources().getColor(R.color.prediction_selected_team_blue);
		final int selectedGrey = rootView.getContext().getResources().getColor(R.color.selected_gray);
				
		final View team1Background = rootView.findViewById(R.id.prediction_team_1_layout);
		final View team2Background = rootView.findViewById(R.id.prediction_team_2_layout);
		final Button drawButton = (Button) rootView.findViewById(R.id.pre_prediction_draw_button);
		
		final TextView homeScoreText = (TextView) rootView.findViewById(R.id.pre_prediction_submitted_home_score);
		final TextView awayScoreText = (TextView) rootView.findViewById(R.id.pre_prediction_submitted_away_score);
		final TextView potentialText = (TextView) rootView.findViewById(R.id.pre_prediction_submitted_potential);
		
		// With no prediction only the colors are reset, and the score and potential texts are left
		// as they are.
		if (simplePrediction == null) {
			team1Background.setBackgroundColor(whiteColor);
			team2Background.setBackgroundColor(whiteColor);
			drawButton.setBackgroundColor(selectedGrey);
		} else {
			if (simplePrediction == PredictionType.TEAM_1_WIN) {
				team1Background.setBackgroundColor(blueColor);
				team2Background.setBackgroundColor(whiteColor);
			} else if (simplePrediction == PredictionType.TEAM_2_WIN) {
				team1Background.setBackgroundColor(whiteColor);
				team2Background.setBackgroundColor(blueColor);
			} else if (simplePrediction == PredictionType.DRAW) {
				// A draw highlights both team areas blue.
				team1Background.setBackgroundColor(blueColor);
				team2Background.setBackgroundColor(blueColor);
			}		
			
			if (homeScore == -1) {
				homeScoreText.setText("-");
				awayScoreText.setText("-");
			} else {
				homeScoreText.setText(Integer.toString(homeScore));
				awayScoreText.setText(Integer.toString(awayScore));
			}
			
			potentialText.setText(Integer.toString(potentialPoints));
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		final Game game = getItem(position);
		
		// Only games in the profile's current game week can be edited; every other week is shown
		// locked.
		final boolean thisWeek = game.game_week == Persistant.profile.game_week;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.predicition_first_dynamic, parent, false);
			TypefaceManager.get().set(convertView, "agenda-med", R.id.prediction_first_dyn_date_label, R.id.prediction_first_team_1_name, R.id.prediction_first_team_2_name, R.id.prediction_first_dyn_cancel_but);
			TypefaceManager.get().set(convertView, "agenda-bold", R.id.pre_prediction_vs_label, R.id.pre_prediction_submitted_potential, R.id.pre_prediction_submitted_away_score, R.id.pre_prediction_submitted_home_score);
		}
		
		final TextView nextWeekHome = (TextView) convertView.findViewById(R.id.prediction_middle_home_score);
		// Only the row at firstNextWeek shows the label, and every other row hides it, since a
		// recycled view may come from that row.
		if (position == firstNextWeek) {
			TypefaceManager.get().set(convertView, "agenda-med", R.id.prediction_middle_home_score);
			nextWeekHome.setVisibility(View.VISIBLE);
		} else {
			nextWeekHome.setVisibility(View.GONE);
		}
				
		final View homeImage = convertView.findViewById(R.id.my_pred_dyn_home_team_shirt);
		final View awayImage = convertView.findViewById(R.id.make_pred_team_2_shirt);
						
		final View.OnClickListener openDialogListen = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// For example, a tap at 1000 ms opens the dialog, a tap at 1050 ms is ignored
				// because only 50 ms have passed, and one at 1150 ms opens another.
				if (System.currentTimeMillis() - lastOpened > 100) {		
					lastOpened = System.currentTimeMillis();
					FlurryAgent.logEvent("Prediction dialog opened");
					PredictionDialog dialog = new PredictionDialog(OverviewActivity.get(), game);
					dialog.show();					
				}
			}
		};
		
		final GamePrediction clientPrediction = PredictionManager.get().retrieve(game.id);
		final SubmittedPrediction submittedPrediction = PredictionManager.get().getSubmitted(game.id);
		
		final Button drawButton = (Button) convertView.findViewById(R.id.pre_prediction_draw_button);
		
		final ImageButton complexButton = (ImageButton) convertView.findViewById(R.id.pre_prediction_complex_button);
		
		final View team1Layout = convertView.findViewById(R.id.prediction_team_1_layout);
		final View team2Layout = convertView.findViewById(R.id.prediction_team_2_layout);
		
		final View submittedLayout = convertView.findViewById(R.id.pre_prediction_submitted_layout);
		final View scoreLayout = convertView.findViewById(R.id.pre_prediction_score_layout);
		final View scoreLayoutText = convertView.findViewById(R.id.pre_prediction_score_vs_layout);
				
		final Button vsLabel = (Button) convertView.findViewById(R.id.pre_prediction_vs_label);
		
		vsLabel.setEnabled(true);
		
		// A row is editable only if its game is in the current week and nothing has been submitted
		// for it yet.
		if (thisWeek && submittedPrediction == null) {
			// With no unsent prediction the draw and complex buttons are shown and the team colors
			// are reset.
			if (clientPrediction == null) {
				vsLabel.setOnClickListener(openDialogListen);				
				
				homeImage.setOnClickListener(openDialogListen);
				awayImage.setOnClickListener(openDialogListen);
				scoreLayoutText.setOnClickListener(null);
				complexButton.setOnClickListener(openDialogListen);
				
				drawButton.setVisibility(View.VISIBLE);
				complexButton.setVisibility(View.VISIBLE);
				
				homeImage.setBackground(game.home_team.shirtFront(getContext()));
				awayImage.setBackground(game.away_team.shirtFront(getContext()));
				updateView(convertView, null, -1, -1, -1);
			} else {
				// An unsent prediction hides the draw and complex buttons and shows the stored
				// choice, and each tap reopens the dialog to edit it.
				vsLabel.setOnClickListener(openDialogListen);
				
				homeImage.setOnClickListener(openDialogListen);
				awayImage.setOnClickListener(openDialogListen);
				scoreLayoutText.setOnClickListener(openDialogListen);
				complexButton.setOnClickListener(openDialogListen);
				
				
				drawButton.setVisibility(View.GONE);
				complexButton.setVisibility(View.GONE);
				
				homeImage.setBackground(game.home_team.shirtFront(getContext()));
				awayImage.setBackground(game.away_team.shirtFront(getContext()));
				
				final PredictionType simplePrediction = clientPrediction.simpleType();			
				
				// Only the COMPLICATED type carries exact scores; other types pass -1, so
				// updateView shows dashes.
				if (clientPrediction.prediction_type == PredictionType.COMPLICATED.getValue()) {					
					updateView(convertView, simplePrediction, clientPrediction.home_team_prediction.getScore(), 
							clientPrediction.away_team_prediction.getScore(), clientPrediction.potential_points);
				} else {
					updateView(convertView, simplePrediction, -1, -1, clientPrediction.potential_points);
				}
			}			
			
			// In both editable cases the team areas and the draw button also open the dialog.
			complexButton.setOnClickListener(openDialogListen);
			vsLabel.setOnClickListener(openDialogListen);
			team1Layout.setOnClickListener(openDialogListen);
			team2Layout.setOnClickListener(openDialogListen);
			drawButton.setOnClickListener(openDialogListen);
		} else {
			// Locked rows clear every listener a recycled view may still hold and show grey
			// shirts.
			vsLabel.setOnClickListener(null);
			
			homeImage.setOnClickListener(null);
			awayImage.setOnClickListener(null);
			scoreLayoutText.setOnClickListener(null);
			complexButton.setOnClickListener(null);
			team1Layout.setOnClickListener(null);
			team2Layout.setOnClickListener(null);
			drawButton.setOnClickListener(null);
			
			drawButton.setVisibility(View.GONE);
			complexButton.setVisibility(View.GONE);

			homeImage.setBackground(game.home_team.shirtFrontGray(getContext()));
			awayImage.setBackground(game.away_team.shirtFrontGray(getContext()));
			
			// Resetting first clears highlights left by a recycled view before any submitted
			// prediction is drawn over them.
			updateView(convertView, null, -1, -1, -1);
			if (submittedPrediction != null) {
				submittedLayout.setOnClickListener(null);
				final PredictionType simplePrediction = submittedPrediction.simpleType();
				
				if (submittedPrediction.prediction_type == PredictionType.COMPLICATED.getValue()) {
					updateView(convertView, simplePrediction, submittedPrediction.home_score, submittedPrediction.away_score, submittedPrediction.potential_points);
				} else {
					updateView(convertView, simplePrediction, -1, -1, submittedPrediction.potential_points);
				}
			}
		}
		
		final Button cancelButton = (Button) convertView.findViewById(R.id.prediction_first_dyn_cancel_but);
		// The cancel button appears only when the PredictionManager holds a stored, unsent
		// prediction for this game.
		cancelButton.setVisibility(clientPrediction == null ? View.GONE : View.VISIBLE);
		
		if (clientPrediction != null) {
		
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PredictionManager.get().remove(game.id);
					// The tokens its booster took go back, as the prediction is never sent.
					if (clientPrediction.booster != null && clientPrediction.booster > 0) {
						// The refund is the point_cost of the booster's entry in
						// tokenBoostLookupTable, added to the gold tokens of the manager's
						// profile.
						manager.getProfile().gold_tokens += Facade.tokenBoostLookupTable.get(clientPrediction.booster).point_cost;
					}
					
					// Hands over to refresh so the current MakePredictionManager, if one is shown,
					// reloads its dynamic content after the removal and refund.
					refresh();
				}
			});
		} else {
			cancelButton.setOnClickListener(null);
		}
		
		// This block runs after the branches above, so its listener and visibility choices win: a
		// submitted prediction shows the result panel with no taps, an unsent one makes that panel
		// reopen the dialog, and with neither the empty score layout is shown.
		if (submittedPrediction != null) {
			vsLabel.setOnClickListener(null);
			submittedLayout.setOnClickListener(null);
			
			submittedLayout.setVisibility(View.VISIBLE);
			scoreLayout.setVisibility(View.GONE);
			
			scoreLayout.setOnClickListener(null);
		} else if (clientPrediction != null) {
			vsLabel.setOnClickListener(openDialogListen);
			
			submittedLayout.setVisibility(View.VISIBLE);
			submittedLayout.setOnClickListener(openDialogListen);
			
			scoreLayout.setOnClickListener(null);
		
			scoreLayout.setVisibility(View.GONE);
		} else {
			submittedLayout.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);
						
			submittedLayout.setOnClickListener(null);		
			scoreLayout.setOnClickListener(null);
		}			
		
		final TextView team1Text = (TextView) convertView.findViewById(R.id.prediction_first_team_1_name);
		final TextView team2Text = (TextView) convertView.findViewById(R.id.prediction_first_team_2_name);
				
		final TextView middleDateLabel = (TextView) convertView.findViewById(R.id.prediction_first_dyn_date_label);
		
		// The game's timestamp text is upper-cased using the device's default locale.
		middleDateLabel.setText(game.timestamp().toUpperCase(Locale.getDefault()));
				
		// Team prefixes serve as the displayed names.
		team1Text.setText(game.home_team.prefix);
		team2Text.setText(game.away_team.prefix);		
		
		return convertView;
	}
	
	public void refresh() {
		// Looks up the scene that is current now instead of using the manager given to the
		// constructor, so nothing happens unless a MakePredictionManager is the current scene.
		final SceneManager curMan = OverviewActivity.get().getCurrentManager();
		if (curMan instanceof MakePredictionManager) {		
			final MakePredictionManager makePredictions = (MakePredictionManager) curMan;
			makePredictions.refreshDynamicContent();
		}
	}
}
