/*
 * Shows each submitted prediction as a row colored by its outcome, with the predicted side
 * highlighted and exact scores only for the COMPLICATED type. A tap anywhere on a row shows a
 * progress dialog. A background task then fetches the game's goals when Facade.goalLookupTable has
 * no entry for it and looks up the prediction's requested players. After that a MyPredictionDialog
 * opens on the UI thread, and request errors that are caught are printed without stopping it.
 */
package com.belsabex.scene.prediction;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.RequestManager;
import com.belsabex.api.model.Team;
import com.belsabex.api.prediction.PredictionType;
import com.belsabex.api.prediction.SubmittedPrediction;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.api.v2.callback.GameGoalsCallback;
import com.belsabex.api.v2.callback.PlayerLookupCallback;
import com.belsabex.component.MyPredictionDialog;
import com.belsabex.helpers.ProgressDialogBuilder;
import com.belsabex.util.TypefaceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class MyPredictionsListAdapter extends ArrayAdapter<SubmittedPrediction> {
	
	public MyPredictionsListAdapter(Context context, SubmittedPrediction[] predictions) {
		super(context, 0, predictions);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		final SubmittedPrediction prediction = getItem(position);		
		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.my_prediction_dyn, parent, false);
			
			TypefaceManager.get().set(convertView, "agenda-med", R.id.my_pred_dyn_home_team_name, R.id.my_pred_dyn_away_team_name, R.id.my_pred_dyn_date_label);
			TypefaceManager.get().set(convertView, "agenda-bold", R.id.my_pred_dyn_home_score, R.id.my_pred_dyn_away_score, R.id.my_pred_points);
		}
		
		// A prediction counts as finished only once it has earned points, so one rewarded 0 is
		// drawn as still pending with its potential points.
		final boolean correct = prediction.rewarded_points == prediction.potential_points;
		final boolean finished = prediction.rewarded_points > 0;
		
		final PredictionType type = PredictionType.getForType(prediction.prediction_type);
		final PredictionType simple = prediction.simpleType();
		
		final TextView homeScore = (TextView) convertView.findViewById(R.id.my_pred_dyn_home_score);
		final TextView awayScore = (TextView) convertView.findViewById(R.id.my_pred_dyn_away_score);
		
		final View homeLayout = convertView.findViewById(R.id.my_pred_home_layout);
		final View awayLayout = convertView.findViewById(R.id.my_pred_away_layout);				
				
		// Home is highlighted for a team 1 win or a draw, and away for a team 2 win or a draw.
		homeLayout.setBackgroundColor(getContext().getResources().getColor((simple == PredictionType.TEAM_1_WIN) || (simple == PredictionType.DRAW) ? R.color.prediction_selected_team_blue : R.color.white));
		awayLayout.setBackgroundColor(getContext().getResources().getColor((simple == PredictionType.TEAM_2_WIN) || (simple == PredictionType.DRAW) ? R.color.prediction_selected_team_blue : R.color.white));
				
		final View colourBackground = convertView.findViewById(R.id.my_pred_colour_layout);
		final TextView pointsView = (TextView) convertView.findViewById(R.id.my_pred_points);
		
		final View.OnClickListener expandListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FlurryAgent.logEvent("My Prediction game pressed");
				prediction.game.valid();
				handleClick(prediction);
			}			
		};
		
		// The same listener is put on the row and on each part of it, so a tap anywhere in the row
		// opens the details.
		homeLayout.setOnClickListener(expandListener);
		awayLayout.setOnClickListener(expandListener);
		homeScore.setOnClickListener(expandListener);
		awayScore.setOnClickListener(expandListener);
		convertView.setOnClickListener(expandListener);
		pointsView.setOnClickListener(expandListener);
		colourBackground.setOnClickListener(expandListener);
		
		if (finished) {
			// The correct check comes before the 5 check: with 20 potential, a reward of 20 gives
			// green, 5 gives red and 10 gives orange, while with 5 potential a reward of 5 gives
			// green.
			final int col = correct ? R.color.prediction_correct_green : (prediction.rewarded_points == 5 ? R.color.prediction_wrong_red : R.color.prediction_wrong_orange);			
			colourBackground.setBackgroundColor(convertView.getContext().getResources().getColor(col));
			
			pointsView.setText(Integer.toString(prediction.rewarded_points));
			pointsView.setTextColor(convertView.getContext().getResources().getColor(R.color.white));
			// In this branch finished is true, so the white token icon is chosen.
			pointsView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, finished ? R.drawable.point_token_white : R.drawable.point_token_small, 0);
		} else {
			colourBackground.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.white));						
			
			pointsView.setText(Integer.toString(prediction.potential_points));			
			pointsView.setTextColor(convertView.getContext().getResources().getColor(R.color.ff_theme_dim));
			// Here finished is false, so the small token icon is chosen.
			pointsView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, finished ? R.drawable.point_token_white : R.drawable.point_token_small, 0);
		}
		
		// Only the COMPLICATED type stores exact scores; other types show dashes.
		if (type == PredictionType.COMPLICATED) {
			homeScore.setText(Integer.toString(prediction.home_score));
			awayScore.setText(Integer.toString(prediction.away_score));
		} else {
			homeScore.setText("-");
			awayScore.setText("-");
		}
		
		final TextView date = (TextView) convertView.findViewById(R.id.my_pred_dyn_date_label);
		
		date.setText(prediction.game.timestamp().toUpperCase(Locale.getDefault()));
				
		final Team home = prediction.game.home_team;
		final Team away = prediction.game.away_team;
		
		final View homeShirt = convertView.findViewById(R.id.make_pred_team_1_shirt);
		final View awayShirt = convertView.findViewById(R.id.my_pred_dyn_away_team_shirt);
		
		final TextView homeTeamName = (TextView) convertView.findViewById(R.id.my_pred_dyn_home_team_name);
		final TextView awayTeamName = (TextView) convertView.findViewById(R.id.my_pred_dyn_away_team_name);
		
		homeShirt.setBackground(home.shirtFront(getContext()));
		awayShirt.setBackground(away.shirtFront(getContext()));
		
		homeTeamName.setText(home.prefix);
		awayTeamName.setText(away.prefix);
		
		return convertView;		
	}
	
	private void handleClick(final SubmittedPrediction prediction) {
		// The progress dialog is shown on the calling thread before the background work starts and
		// is dismissed at its end.
		final Dialog d = ProgressDialogBuilder.create(getContext()).title(R.string.requesting_ec).msg(R.string.requesting_game_information).progress(-1).onTop().get();
		d.show();
		
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {								
				// Goals are requested only when the lookup table has no entry for this game id.
				final boolean needsGoalEvent = Facade.goalLookupTable.get(prediction.game.id) == null; 
				if (needsGoalEvent) {
					// The game id fills the %d in the path.
					final HttpRequest gameEventsRequest = RequestManager.get("goals/%d").get(prediction.game.id);
					gameEventsRequest.callback(new GameGoalsCallback(prediction.game.id));
					try {
						gameEventsRequest.execute();
					} catch (ClientProtocolException e) {
						// The error is printed and the task goes on to the player lookup.
						e.printStackTrace();
					}
				}				
				// Player ids are sent as one "players" array in a single post, and the request is
				// skipped when the list is empty.
				final List<Integer> playerRequests = prediction.getPlayerRequests();
				
				if (playerRequests.size() > 0) {					
					final Map<String, Object> playerMap = new HashMap<String, Object>();
					playerMap.put("players", playerRequests.toArray(new Integer[0]));
					
					try {
						final HttpRequest lookupRequest = RequestManager.get("player/lookup").post(playerMap);
						lookupRequest.callback(new PlayerLookupCallback());
						lookupRequest.execute();
					} catch (Exception e) {
						// Any failure here is printed, and the task still dismisses the progress
						// dialog and opens the details.
						e.printStackTrace();
					}
				}
				
				d.dismiss();
				return null;
			}	
			
			// Runs on the UI thread after doInBackground returns, so the dialog opens once both
			// requests have finished or failed.
			public void onPostExecute(Void v) {
				new MyPredictionDialog(getContext(), prediction).show();
			}
			
		}.execute();	
	}
}
