/*
 * Builds a read-only dialog that summarises one submitted match prediction, and fills all of its
 * content in the constructor. It sorts the prediction's player picks and the game's recorded goals
 * into home and away lists by looking each player up in the static tables on Facade, and counts
 * goals per player. It then shows the predicted score and scorer picks only for the COMPLICATED
 * type, and the scorers and final score only once points were awarded. It also sets team
 * highlights, points, tokens and the booster. Those Facade tables must already hold this game's
 * goals and players before the dialog is built. While the game is valid and unrewarded, an amend
 * button opens PredictionDialog.
 */
package com.belsabex.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.model.Goal;
import com.belsabex.api.model.Player;
import com.belsabex.api.model.Team;
import com.belsabex.api.prediction.PredictionType;
import com.belsabex.api.prediction.SubmittedPlayerPrediction;
import com.belsabex.api.prediction.SubmittedPrediction;
import com.belsabex.util.TypefaceManager;

import java.util.ArrayList;
import java.util.List;

public class MyPredictionDialog extends Dialog {
	
	/**
	 * Font keys looked up through TypefaceManager; each group of view ids below gets one of them.
	 */
	private static final String FONT_MED = "agenda-med";
	private static final String FONT_BOLD = "agenda-bold";
	private static final String FONT_LIGHT = "agenda-light";
	
	public MyPredictionDialog(final Context context, final SubmittedPrediction prediction) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Inflated with no parent because the tree only becomes the dialog's content at the end of
		// the constructor, so every lookup below runs on this detached view.
		View view = getLayoutInflater().inflate(R.layout.my_pred_dialog, null);		
		TypefaceManager.get().set(view, FONT_BOLD, R.id.my_pred_popup_close_button, R.id.my_pred_popup_booster_amount, R.id.my_pred_popup_points_label,
				R.id.my_pred_popup_tokens, R.id.my_pred_popup_away_score, R.id.my_pred_popup_home_score, R.id.my_pred_popup_booster_label,
				R.id.my_pred_popup_booster_amount, R.id.my_pred_popup_points, R.id.my_pred_popup_final_away_score, R.id.my_pred_popup_final_home_score);
		
		TypefaceManager.get().set(view, FONT_MED, R.id.my_pred_popup_points_label, R.id.my_pred_popup_final_score_label,
				R.id.my_pred_popup_tokens_label, R.id.my_pred_popup_away_team, R.id.my_pred_popup_home_team, R.id.my_pred_popup_date,
				R.id.my_pred_popup_score_label, R.id.my_pred_popup_points_label, R.id.my_pred_popup_away_pred_label, R.id.my_pred_popup_away_scorers,
				R.id.my_pred_popup_home_pred_label, R.id.my_pred_popup_home_scorers);
		TypefaceManager.get().set(view, FONT_LIGHT, R.id.my_pred_amend_button);
		
		// Only a positive rewarded_points counts as finished. A prediction that earned 0 points is
		// shown like a pending one: potential points, no final score, and the amend button if the
		// game is still valid.
		final boolean finished = prediction.rewarded_points > 0;		
		
		// type is the simplified outcome used for the team highlight, while realType decides
		// whether the exact score and scorer picks are shown.
		final PredictionType type = prediction.simpleType();
	    final PredictionType realType = PredictionType.getForType(prediction.prediction_type);
	 
	    final View homeLayout = view.findViewById(R.id.my_pred_popup_home_team_layout);
	    final View awayLayout = view.findViewById(R.id.my_pred_popup_away_team_layout);
	    final View tokensWonView = view.findViewById(R.id.my_pred_popup_token_view);	    
	    final View homeShirt = view.findViewById(R.id.my_pred_popup_home_shirt);
	    final View awayShirt = view.findViewById(R.id.my_pred_popup_away_shirt);
	    final View finalScore = view.findViewById(R.id.my_pred_popup_final_layout);
	    
	    final ViewGroup homePredictionView = (ViewGroup) view.findViewById(R.id.my_pred_popup_home_pred_layout);
	    final ViewGroup awayPredictionView = (ViewGroup) view.findViewById(R.id.my_pred_popup_away_pred_layout);
	    final ViewGroup homeGoalView = (ViewGroup) view.findViewById(R.id.my_pred_popup_home_scorers_layout);
	    final ViewGroup awayGoalView = (ViewGroup) view.findViewById(R.id.my_pred_popup_away_scorers_layout);
	    final ViewGroup dynHomePred = (ViewGroup) view.findViewById(R.id.my_pred_popup_home_pred_dyn);
	    final ViewGroup dynAwayPred = (ViewGroup) view.findViewById(R.id.my_pred_popup_away_pred_dyn);
	    final ViewGroup dynHomeGoals = (ViewGroup) view.findViewById(R.id.my_pred_popup_home_scorers_dyn);
	    final ViewGroup dynAwayGoals = (ViewGroup) view.findViewById(R.id.my_pred_popup_away_scorers_dyn);
	    
	    final TextView date = ((TextView) view.findViewById(R.id.my_pred_popup_date));
	    final TextView homeName = ((TextView) view.findViewById(R.id.my_pred_popup_home_team));
	    final TextView awayName = ((TextView) view.findViewById(R.id.my_pred_popup_away_team));
	    final TextView points = ((TextView) view.findViewById(R.id.my_pred_popup_points));
	    final TextView pointsLabel = (TextView) view.findViewById(R.id.my_pred_popup_points_label);
	    
	    final TextView homeScore = ((TextView) view.findViewById(R.id.my_pred_popup_home_score));
	    final TextView awayScore = ((TextView) view.findViewById(R.id.my_pred_popup_away_score));
	    
	    final TextView boosterValue = ((TextView) view.findViewById(R.id.my_pred_popup_booster_amount));
	    final TextView tokens = ((TextView) view.findViewById(R.id.my_pred_popup_tokens));
	    
	    final TextView finalHomeScore = (TextView) view.findViewById(R.id.my_pred_popup_final_home_score);
	    final TextView finalAwayScore = (TextView) view.findViewById(R.id.my_pred_popup_final_away_score);
	    
	    final Button closeButton = (Button) view.findViewById(R.id.my_pred_popup_close_button);
	    
	    Team homeTeam = prediction.game.home_team;
	    Team awayTeam = prediction.game.away_team;

	    // May be null when no goals are stored for this game; the goal loop below is guarded
	    // against that.
	    Goal[] allGoals = Facade.goalLookupTable.get(prediction.game.id);
	    
	    List<SubmittedPlayerPrediction> homePredictions = null;
	    List<SubmittedPlayerPrediction> awayPredictions = null;
	    
	    // Player picks are split by the picked player's team. Both lists stay null when there are
	    // no picks, which the COMPLICATED branch treats like empty lists. A player on neither team
	    // is only logged and left out.
	    if(prediction.player_predictions != null) {
	    	homePredictions = new ArrayList<SubmittedPlayerPrediction>();
	    	awayPredictions = new ArrayList<SubmittedPlayerPrediction>();
	    	for(SubmittedPlayerPrediction spp : prediction.player_predictions) {
	    		Player player = Facade.playerLookupTable.get(spp.player_id);
	    		if(player.team_id == prediction.game.home_team.id){
	    			homePredictions.add(spp);
	    		}
	    		else if(player.team_id == prediction.game.away_team.id){
	    			awayPredictions.add(spp);
	    		}
	    		else {
	    			System.out.println("something fucked up here");
	    		}
	    	}
	    }
	    
	    List<Goal> homeGoals = new ArrayList<Goal>();
	    List<Goal> awayGoals = new ArrayList<Goal>();	    
	    
	    // Maps player id to the number of goals credited to that player in this game, with own
	    // goals included.
	    SparseIntArray goalAmounts = new SparseIntArray();
	    
	    if(allGoals != null && allGoals.length > 0) {	    	
		    for(Goal goal : allGoals) {
		    	Player scorer = Facade.playerLookupTable.get(goal.player_id);
		    	// SparseIntArray returns 0 for a missing key, so both branches amount to adding
		    	// one; for example, three goals by player 7 leave 7 -> 3.
		    	if(goalAmounts.get(goal.player_id) != 0) {
	    			goalAmounts.put(goal.player_id, goalAmounts.get(goal.player_id)+1);
	    		}
	    		else {
	    			goalAmounts.put(goal.player_id, 1);
	    		}
		    	// Goals are grouped by the scorer's own team, not by the side that benefited. Own
		    	// goals are moved to the other side only when the final score is counted further
		    	// down.
		    	if(scorer.team_id == prediction.game.home_team.id){
	    			homeGoals.add(goal);
	    		}
	    		else if(scorer.team_id == prediction.game.away_team.id){
	    			awayGoals.add(goal);
	    		}
	    		else {
	    			System.out.println("something messed up here");
	    		}
		    }
	    }
	    
	    // Ids of players who already have a scorer row. A player who scored several times
	    // therefore gets a single row showing the total from goalAmounts. The list is shared by
	    // the home and away loops.
	    final List<Integer> weDone = new ArrayList<Integer>();
	    
	    if(realType == PredictionType.COMPLICATED) {
	    	homeScore.setText(Integer.toString(prediction.home_score));
	    	awayScore.setText(Integer.toString(prediction.away_score));
	    	
	    	if(homePredictions != null && homePredictions.size() != 0){
		    	Typeface semiBol = TypefaceManager.get().get(FONT_MED);
				for(SubmittedPlayerPrediction p : homePredictions){
					View dynamicLayout = getLayoutInflater().inflate(R.layout.prediction_scorer_dynamic, dynHomePred, false);
					Player player = Facade.playerLookupTable.get(p.player_id);
					TextView score = ((TextView) dynamicLayout.findViewById(R.id.dynamic_pred_score_text));
					TextView name = ((TextView) dynamicLayout.findViewById(R.id.prediction_scorer_name));
					name.setTypeface(semiBol);
					score.setTypeface(semiBol);
					score.setText(Integer.toString(p.player_score));
					if(finished) {
						View circle = dynamicLayout.findViewById(R.id.dynamic_pred_badge_background);
						// A picked player who did not score reads 0 from goalAmounts. A pick of 0
						// is therefore marked correct for a non-scorer, while picking 2 for a
						// player with 1 goal shows red.
						boolean correct = (goalAmounts.get(p.player_id) == p.player_score);
						circle.setBackgroundResource(correct ? R.drawable.prediction_green : R.drawable.prediction_red);
						score.setTextColor(context.getResources().getColor(correct ? R.color.prediction_correct_green : R.color.prediction_wrong_red));
					}
					// Prefers the player's known name and falls back to the last name when it is
					// null.
					name.setText(player.known_name == null ? player.last_name : player.known_name);		
					dynHomePred.addView(dynamicLayout);
				}
			} else {
				homePredictionView.setVisibility(View.GONE);
			}
			
			if(awayPredictions != null && awayPredictions.size() != 0){
				Typeface semiBol = TypefaceManager.get().get(FONT_MED);
				for(SubmittedPlayerPrediction p : awayPredictions){
					View dynamicLayout = getLayoutInflater().inflate(R.layout.prediction_scorer_dynamic, dynAwayPred, false);
					Player player = Facade.playerLookupTable.get(p.player_id);
					TextView name = ((TextView) dynamicLayout.findViewById(R.id.prediction_scorer_name));
					TextView score = (TextView) dynamicLayout.findViewById(R.id.dynamic_pred_score_text);
					score.setTypeface(semiBol);
					score.setText(Integer.toString(p.player_score));
					name.setTypeface(semiBol);
					name.setText(player.known_name == null ? player.last_name : player.known_name);
					if(finished) {
						View circle = dynamicLayout.findViewById(R.id.dynamic_pred_badge_background);
						boolean correct = (goalAmounts.get(p.player_id) == p.player_score);
						circle.setBackgroundResource(correct ? R.drawable.prediction_green : R.drawable.prediction_red);
						score.setTextColor(context.getResources().getColor(correct ? R.color.prediction_correct_green : R.color.prediction_wrong_red));
					}
					dynAwayPred.addView(dynamicLayout);
				}
			} else {
				awayPredictionView.setVisibility(View.GONE);
			}
	    }
	    else {
	    	// Outcome-only predictions have no exact score or scorer picks, so dashes are shown
	    	// and both pick sections are hidden.
	    	homeScore.setText("-");
	    	awayScore.setText("-");
	    	homePredictionView.setVisibility(View.GONE);
	    	awayPredictionView.setVisibility(View.GONE);
	    }
	    
	   	// Once finished, the game time is wrapped in the x_played format string; otherwise it is
	   	// shown as is.
	   	date.setText(finished ? getContext().getString(R.string.x_played, prediction.game.timestamp()) : prediction.game.timestamp());
	    
	    
	    int home_goal_score = 0;
	    int away_goal_score = 0;
	    
	    
	    
	    
	    if(finished) {	    	
		    if(homeGoals.size() == 0) {
		    	homeGoalView.setVisibility(View.GONE);
		    }
		    if(awayGoals.size() == 0) {
		    	awayGoalView.setVisibility(View.GONE);
		    }
		    
		    if(homeGoals.size() > 0) {
		    	Typeface bold = TypefaceManager.get().get(FONT_BOLD);
		    	for(Goal goal : homeGoals) {
		    		// An own goal by a home player counts for the away side. For example, home
		    		// goals by A and A plus an away player B's own goal give a 3-0 final, with
		    		// rows "A 2" and "O.G B 1".
		    		if(goal.own == 1) {
		    			away_goal_score++;
		    		}
		    		else {
		    			home_goal_score++;
		    		}
			    	if(!weDone.contains(goal.player_id)) {
				    	View dynamicLayout = getLayoutInflater().inflate(R.layout.prediction_scorer_dynamic, dynHomeGoals, false);
				    	Player player = Facade.playerLookupTable.get(goal.player_id);
				    	TextView score = ((TextView) dynamicLayout.findViewById(R.id.dynamic_pred_score_text));
			    		TextView name = ((TextView) dynamicLayout.findViewById(R.id.prediction_scorer_name));
			    		name.setTypeface(bold);
			    		score.setTypeface(bold);
				    	score.setText(Integer.toString(goalAmounts.get(player.id)));
				    	// The O.G prefix comes from the first goal by this player in the list,
				    	// since later goals by the same player add no row.
				    	name.setText((goal.own == 1 ? "O.G " : "") + (player.known_name == null ? player.last_name : player.known_name));
					    		    	
				    	dynHomeGoals.addView(dynamicLayout);
				    	weDone.add(goal.player_id);
			    	}
		    	}
		    }
		    if(awayGoals.size() > 0) {
		    	Typeface bold = TypefaceManager.get().get(FONT_BOLD);
		    	for(Goal goal : awayGoals) {
		    		// Mirror of the home loop: an own goal by an away player adds to the home
		    		// score.
		    		if(goal.own == 1) {
		    			home_goal_score++;
		    		}
		    		else {
		    			away_goal_score++;
		    		}
			    	if(!weDone.contains(goal.player_id)) {
				    	View dynamicLayout = getLayoutInflater().inflate(R.layout.prediction_scorer_dynamic, dynAwayGoals, false);
				    	Player player = Facade.playerLookupTable.get(goal.player_id);
				    	TextView name = ((TextView) dynamicLayout.findViewById(R.id.prediction_scorer_name));
				    	TextView score = ((TextView) dynamicLayout.findViewById(R.id.dynamic_pred_score_text));
				    	score.setTypeface(bold);
				    	score.setText(Integer.toString(goalAmounts.get(player.id)));
				    	name.setTypeface(bold);
				    	name.setText((goal.own == 1 ? "O.G " : "") + (player.known_name == null ? player.last_name : player.known_name));
					    
				    	dynAwayGoals.addView(dynamicLayout);				    	
				    	weDone.add(goal.player_id);
			    	}
		    	}
		    }
		    
		    finalHomeScore.setText(Integer.toString(home_goal_score));
		    finalAwayScore.setText(Integer.toString(away_goal_score));
	    }
	    else {
	    	homeGoalView.setVisibility(View.GONE);
	    	awayGoalView.setVisibility(View.GONE);
	    }
		    
	    // The home side is highlighted for a home win or a draw, and the away side for an away win
	    // or a draw, so a draw highlights both.
	    homeLayout.setBackgroundColor(getContext().getResources().getColor( 
    			(type == PredictionType.TEAM_1_WIN || type == PredictionType.DRAW) ? R.color.prediction_selected_team_blue : R.color.white));
	    awayLayout.setBackgroundColor(getContext().getResources().getColor( 
	    		(type == PredictionType.TEAM_2_WIN || type == PredictionType.DRAW) ? R.color.prediction_selected_team_blue : R.color.white));
	    	
	    homeShirt.setBackground(homeTeam.shirtFront(context));
	    awayShirt.setBackground(awayTeam.shirtFront(context));
	    
	    homeName.setText(homeTeam.prefix == null ? homeTeam.name : homeTeam.prefix);
	    awayName.setText(awayTeam.prefix == null ? awayTeam.name : awayTeam.prefix);
	    
	    // Finished predictions show the points actually won; pending ones show the points they
	    // could earn.
	    points.setText(Integer.toString(finished ? prediction.rewarded_points : prediction.potential_points));
	    pointsLabel.setText(finished ? R.string.points_won : R.string.potential_points);
	    
	    tokensWonView.setVisibility(prediction.rewarded_tokens > 0 ? View.VISIBLE : View.GONE);
	    
	    finalScore.setVisibility(finished  ? View.VISIBLE : View.GONE);
	    
	    tokens.setText(Integer.toString(prediction.rewarded_tokens));
	    // When booster_id is positive, tokenBoostLookupTable must hold that id; the boost is shown
	    // followed by the x string, otherwise the "no" string is shown.
	    boosterValue.setText(prediction.booster_id > 0 ? 
	    		Integer.toString(Facade.tokenBoostLookupTable.get(prediction.booster_id).boost) + getContext().getString(R.string.x) : getContext().getString(R.string.no));
	    
	    closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyPredictionDialog.this.dismiss();
			}
		});
	    
	    // Amending is offered only before points are awarded and while game.valid() holds. The new
	    // PredictionDialog is given this dialog and the existing prediction.
	    if(!finished && prediction.game.valid()) {
	    	Button amend = (Button) view.findViewById(R.id.my_pred_amend_button);
	    	amend.setVisibility(View.VISIBLE);
	    	amend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PredictionDialog dialog = new PredictionDialog(context, prediction.game, prediction);
					dialog.dialog(MyPredictionDialog.this).show();
				}
			});
	    }
	
		// Set only after every view is filled, so the dialog appears complete.
		setContentView(view);
		// Neither outside taps nor the back key close the dialog, so the close button is the way
		// out for the user.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //set the size of the dialog
	}
}
