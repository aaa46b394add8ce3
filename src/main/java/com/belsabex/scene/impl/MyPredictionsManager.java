/*
 * Shows the user's submitted predictions for one league and one game week, with a swipeable league
 * picker, a week-picker dialog and a points total. setup builds the league list from the persisted
 * profile and wires the pager and the week button. It then picks a week, either from the view's
 * tag or through moveToActive. Every league or week change passes through changeWeek into
 * updateDynamicContent. That method fetches from the server when PredictionManager has no cache
 * for the week and league, or when forced, and then redraws the list from the cache.
 * currentSelectedLeague and currentWeek are the shared state these methods read.
 */
package com.belsabex.scene.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.RequestManager;
import com.belsabex.api.model.UserProfile;
import com.belsabex.api.prediction.PredictionManager;
import com.belsabex.api.prediction.SubmittedPrediction;
import com.belsabex.api.response.ActivePredictionWeekResponse;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.api.v2.callback.PredictionsCallback;
import com.belsabex.component.swipe.LeagueSelectionFragment;
import com.belsabex.component.swipe.UnlockedLeague;
import com.belsabex.helpers.ProgressDialogBuilder;
import com.belsabex.internal.Persistant;
import com.belsabex.internal.Storage;
import com.belsabex.scene.SceneManager;
import com.belsabex.scene.prediction.MyPredictionsListAdapter;
import com.belsabex.util.TypefaceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class MyPredictionsManager extends SceneManager {

	/**
	 * Index into unlockedLeagues, not a league id; the pager listener sets it, and moveToActive
	 * and updateDynamicContent read it.
	 */
	private int currentSelectedLeague = 0;
	private List<UnlockedLeague> unlockedLeagues = new ArrayList<UnlockedLeague>();
	private UserProfile profile;
	private int startTokens;
	/**
	 * Only changeWeek sets this, so it stays -1 until the first week is chosen.
	 */
	private int currentWeek = -1;
	private ListView games;
	
	private Context context;
	private View view;
	/**
	 * Week labels for the picker dialog, newest first; setup builds them and GameWeekPicker parses
	 * them back into numbers.
	 */
	private String[] selectorText;

	/**
	 * Appends to unlockedLeagues without clearing it, so cleanUp must run before a second setup or
	 * the leagues would repeat.
	 */
	@Override
	public void setup(Context context, final View view) {
		this.context = context;
		this.view = view;
		UserProfile profile = Persistant.profile();
		int leagueCount = 0;
		// Hidden leagues are skipped, and leagueCount counts only the kept ones, so each
		// UnlockedLeague carries its position in the pager rather than in the profile's list.
		for (int leagueId : profile.unlocked_leagues) {
			int leagueResourceId = Facade.leagueLookupTable.get(leagueId).id;
			if (!Storage.get().hiddenLeagues.contains(leagueResourceId))
				unlockedLeagues.add(new UnlockedLeague(leagueResourceId, leagueCount++));
		}
		TypefaceManager.get().set(view, "agenda-bold", R.id.my_prediction_maximum_total, R.id.my_prediction_total);
		TypefaceManager.get().set(view, "agenda-light", R.id.my_prediction_week_selector);
		final FragmentActivity activity = (FragmentActivity) context;
		final ViewPager pager = (ViewPager) view.findViewById(R.id.my_prediction_swipe);
		final ListView games = (ListView) view.findViewById(R.id.my_prediction_list_view);
		final String swiperLabel = context.getResources().getString(R.string.predictions_and_points);
		games.setDivider(null);
		games.setDividerHeight(0);
		this.games = games;
		// One page per visible league; getItem indexes unlockedLeagues directly, so page positions
		// match currentSelectedLeague.
		pager.setAdapter(new FragmentStatePagerAdapter(activity.getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				UnlockedLeague league = unlockedLeagues.get(position);
				return new LeagueSelectionFragment(league, pager, swiperLabel, unlockedLeagues.size());
			}

			@Override
			public int getCount() {
				return unlockedLeagues.size();
			}

		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int state) {

			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// Swiping to a league resets the week to that league's last active week instead of
			// keeping the week that was shown.
			public void onPageSelected(int position) {
				currentSelectedLeague = pager.getCurrentItem();
				FlurryAgent.logEvent("My Prediction league swiped");
				moveToActive();
			}

		});
		// Labels run newest first: with game_week 3 the array holds "Game Week 3", "Game Week 2",
		// "Game Week 1", so dialog index 0 is the current week. A game_week of 0 gives an empty
		// picker.
		int week = profile.game_week;
		selectorText = new String[profile.game_week];
		int i = 0;
		while (week > 0) {
			selectorText[i++] = "Game Week " + week--;
		}
		Button weekLabel = (Button) this.view.findViewById(R.id.my_prediction_week_selector);
		weekLabel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				FlurryAgent.logEvent("My Prediction game week pressed");
				AlertDialog.Builder b = new AlertDialog.Builder(MyPredictionsManager.this.context);
				b.setTitle("Pick A Game Week");
				b.setItems(selectorText, new GameWeekPicker());
				b.show();
			}

		});
		// The tag may hold an Object array whose first element is the week to open. With no tag or
		// an empty array, the league's last active week is used instead, and the null check runs
		// before length is read.
		Object[] params = (Object[]) view.getTag();
		if (view.getTag() == null || params.length == 0) 
			moveToActive();
		else
			changeWeek((Integer) params[0]);
		TypefaceManager.get().set(view.findViewById(R.id.my_predictions_no_content_view), "agenda-med", R.id.no_content_text);
		games.setVisibility(View.VISIBLE);
		view.findViewById(R.id.my_predictions_no_content_view).setVisibility(View.GONE);
	}
	
	/**
	 * Finds the week to show for the selected league, from Facade.lastActivePrediction when
	 * cached, or else by an async request whose answer is cached and then applied. A last active
	 * week of -1 falls back to the profile's game week, so -1 with game_week 12 opens week 12.
	 */
	private void moveToActive() {
		final UnlockedLeague unlockedLeague = unlockedLeagues.get(currentSelectedLeague);
		int leagueId = unlockedLeague.getLeague();
		// 20000 means no last active week is cached for this league yet
		Integer lastActive = Facade.lastActivePrediction.get(leagueId, 20000);
		boolean hasData = lastActive != 20000;
		if (!hasData) {
			// The progress dialog stays up until the request answers, and every callback path
			// dismisses it.
			final ProgressDialogBuilder builder = ProgressDialogBuilder.create(context).title(R.string.please_wait).msg(R.string.requesting_ec).onTop();
			builder.progress(-1).show();
			HttpRequest request = RequestManager.get("prediction/last/%d").get(leagueId).async();
			request.callback(new APICallback() {
				
				public void finished(String response) {
					ActivePredictionWeekResponse lastActiveResp = gson.fromJson(response, ActivePredictionWeekResponse.class);
					Facade.lastActivePrediction.put(unlockedLeague.getLeague(), lastActiveResp.last_active_week);
					builder.get().dismiss();
					changeWeek(lastActiveResp.last_active_week != -1 ? lastActiveResp.last_active_week : Persistant.profile.game_week);
				}
				
				// On failure the week is not changed, so currentWeek keeps its previous value.
				public void exception(Exception e) {
					builder.get().dismiss();
					Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}
				
				public void error(int opcode, boolean expected) {
					builder.get().dismiss();
					Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}
				
			});
			try {
				request.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			changeWeek(lastActive != -1 ? lastActive : Persistant.profile.game_week);
			updateDynamicContent(true, false);
		}
	}
	
	/**
	 * Single path for a week change: it sets the button label and currentWeek, then reloads the
	 * list.
	 */
	private void changeWeek(int week) {
		Button weekLabel = (Button) view.findViewById(R.id.my_prediction_week_selector);
		weekLabel.setText(String.format(string(R.string.game_week_x_cap, week)));
		currentWeek = week;
		updateDynamicContent(true, false);
	}

	/**
	 * With online true, a request is made only when forced or when PredictionManager has no cache
	 * for this week and league, and each path ends by calling back with online false. With online
	 * false it reads the submitted predictions, fades the list out, and after 350 ms fades it back
	 * in with the new adapter and total.
	 */
	private void updateDynamicContent(boolean online, boolean force) {
		// Week and league are captured here, so a selection change made after this call does not
		// alter what it loads.
		int week = currentWeek, league = unlockedLeagues.get(currentSelectedLeague).getLeague();
		if (online) {
			boolean causeCall = !PredictionManager.get().hasCacheFor(week, league);
			if (force || causeCall) {
				HttpRequest request = RequestManager.get("predictions/%d/%d").get(league, week).async();
				request.callback(new PredictionsCallback(null, false));
				request.callback(new APICallback() {

					@Override
					public void finished(String response) {
						// All three callbacks re-enter the offline branch, so the list is redrawn
						// from whatever the cache holds even after an error.
						updateDynamicContent(false, false);
					}

					@Override
					public void exception(Exception e) {
						updateDynamicContent(false, false);
						Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void error(int opcode, boolean expected) {
						System.out.println("Something fooked up opcode " + opcode);
						updateDynamicContent(false, false);
						Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
					}

				});
				try {
					request.execute();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				}
			} else
				updateDynamicContent(false, false);
		} else {
			final SubmittedPrediction[] predictions = PredictionManager.get().submitted(week, league);
			// Sorts in place by the natural ordering of SubmittedPrediction.
			Arrays.sort(predictions);
			games.post(new Runnable() {
				public void run() {
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.abc_fade_out);
					games.startAnimation(anim);
				}
			});
			games.postDelayed(new Runnable() {
				@SuppressWarnings("deprecation")
				public void run() {
					games.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
					updatePoints(predictions);
					// An empty week shows the no-content view in place of the list; the adapter is
					// still replaced so stale rows do not remain.
					if (predictions.length == 0) {
						games.setVisibility(View.GONE);
						view.findViewById(R.id.my_predictions_no_content_view).setVisibility(View.VISIBLE);
						games.setAdapter(new MyPredictionsListAdapter(context, predictions));
						games.refreshDrawableState();
					} else {
						view.findViewById(R.id.my_predictions_no_content_view).setVisibility(View.GONE);
						games.setVisibility(View.VISIBLE);
						games.setAdapter(new MyPredictionsListAdapter(context, predictions));
						games.refreshDrawableState();
					}
				}
			}, 350);
		}
	}

	/**
	 * Turns a dialog choice back into a week number by parsing its label, then routes it through
	 * changeWeek.
	 */
	private class GameWeekPicker implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			String weekLabel = selectorText[which];
			// labels read "Game Week N"; the third word is the week number
			int week = Integer.parseInt(weekLabel.split(" ")[2]);
			dialog.dismiss();
			changeWeek(week);
		}
	}
	
	/**
	 * Each prediction adds its rewarded points when they are above zero, otherwise its potential
	 * points: rewarded 3 and potential 5 adds 3, while rewarded 0 and potential 5 adds 5. A null
	 * array shows 0.
	 */
	public void updatePoints(SubmittedPrediction[] games) {
		TextView pointsLabel;
		int total = 0;
		if (games != null)
			for (SubmittedPrediction prediction : games) {
				if (prediction.rewarded_points > 0)
					total += prediction.rewarded_points;
				else
					total += prediction.potential_points;
				
			}
		pointsLabel = (TextView) view.findViewById(R.id.my_prediction_total);
		pointsLabel.setText(Integer.toString(total));
	}

	/**
	 * Resets shared state so that a later setup rebuilds the league list and getProfile clones the
	 * profile again.
	 */
	public void cleanUp() {
		unlockedLeagues.clear();
		currentSelectedLeague = 0;
		profile = null;
	}

	@Override
	public String getSceneName() {
		return string(R.string.my_prediction_title);
	}

	/**
	 * Forces a network reload of the current week even when it is cached. The profile is cloned
	 * again when the persisted gold tokens exceed the copy's count at cloning, as after a purchase.
	 */
	public void refresh() {
		// Dropping the copy makes the next getProfile clone the persisted profile as it is now.
		if (profile != null && Persistant.profile.gold_tokens > startTokens)
			profile = null;
		updateDynamicContent(true, true);	
	}

	/**
	 * Clones the profile and keeps the copy until cleanUp or a refresh that brings more tokens. If
	 * cloning fails, this returns null.
	 */
	public UserProfile getProfile() {
		if (profile == null)
			try {
				profile = Persistant.profile.clone();
				startTokens = profile.gold_tokens;
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		return profile;
	}

}
