/*
 * Confirmation dialog for unlocking a league. It shows the league's token cost and the user's gold
 * token balance, then either opens the token store when the balance is short or unlocks the
 * league. Unlocking runs as a chain. A PUT to profile/league on success triggers a profile fetch.
 * When that finishes, fetchData loads the league's games for this and next game week plus three
 * leaderboard page counts. When all of those finish, the unlock scene is refreshed if it is still
 * the current one.
 */
package com.belsabex.scene.unlock;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belsabex.OverviewActivity;
import com.belsabex.R;
import com.belsabex.api.RequestManager;
import com.belsabex.api.leaderboard.LeaderboardManager;
import com.belsabex.api.leaderboard.LeaderboardType;
import com.belsabex.api.leaderboard.LeagueLeaderboardManager;
import com.belsabex.api.model.League;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.api.v2.RequestExecutionContext;
import com.belsabex.api.v2.RequestExecutor;
import com.belsabex.api.v2.callback.GamesCallback;
import com.belsabex.api.v2.callback.LeaderboardDataCallback;
import com.belsabex.api.v2.callback.ProfileCallback;
import com.belsabex.helpers.ProgressDialogBuilder;
import com.belsabex.internal.Persistant;
import com.belsabex.scene.SceneManager;
import com.belsabex.scene.impl.UnlockLeagueSceneManager;
import com.belsabex.util.TypefaceManager;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class UnlockLeagueDialog extends Dialog {

	/**
	 * The league this dialog acts on, read by both buy and fetchData.
	 */
	private final League league;

	public UnlockLeagueDialog(final Context context, final League league) {
		super(context);

		this.league = league;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only the two buttons close the dialog; the back key and outside taps are ignored.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		final View view = getLayoutInflater().inflate(R.layout.unlock_league_dialog, null, false);
		setContentView(view);
		// Sets the content width to 250 dp in pixels. Inflating with a null parent leaves no
		// layout params, so this has to follow setContentView.
		view.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
				getContext().getResources().getDisplayMetrics());

		final TextView leagueJoiningLabel = (TextView) view.findViewById(R.id.unlock_join_costs);
		// The label's layout text is a format string, and the league's friendly name is
		// substituted into it.
		leagueJoiningLabel.setText(String.format(leagueJoiningLabel.getText().toString(), league.friendly_name));

		final TextView joinCost = (TextView) view.findViewById(R.id.unlock_join_cost);
		joinCost.setText(Integer.toString(league.cost));

		final TextView currentTokens = (TextView) view.findViewById(R.id.unlock_token_amount);
		currentTokens.setText(NumberFormat.getInstance().format(Persistant.profile.gold_tokens));

		TypefaceManager.get().set(view, "agenda-med", R.id.unlock_join_tourn, R.id.unlock_currently_have, R.id.unlock_join_costs,
				R.id.unlock_cancel_button, R.id.unlock_confirm_button);
		TypefaceManager.get().set(view, "agenda-bold", R.id.unlock_join_cost, R.id.unlock_token_amount);

		final Button cancelButton = (Button) view.findViewById(R.id.unlock_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});

		// Determine whether we have enough
		final boolean buyTokens = league.cost != 0 && league.cost > Persistant.profile.gold_tokens;

		// Unlock button
		final Button primaryButton = (Button) view.findViewById(R.id.unlock_confirm_button);
		// A free league (cost 0) never asks for tokens. With cost 50, a balance of 30 shows Buy
		// Tokens, while a balance of exactly 50 shows Confirm.
		primaryButton.setText(buyTokens ? R.string.buy_tokens : R.string.confirm);

		primaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Closing first means the store layout, or the progress dialog opened by buy,
				// appears without this dialog above it.
				dismiss();
				if (buyTokens) {
					OverviewActivity.get().setViewLayout(R.layout.gold_token_store);
				} else {
					buy();
				}
			}
		});

		FlurryAgent.logEvent("Unlock league clicked");
	}

	private void buy() {
		// This progress dialog is dismissed by the PUT's first callback on finish or error, and
		// again by finalCallback after the profile fetch.
		final ProgressDialog dialog = ProgressDialogBuilder.create(getContext()).title(R.string.please_wait)
				.msg(R.string.unlocking_x, league.friendly_name).onTop().progress(-1).show().get();

		try {
			FlurryAgent.logEvent(league.friendly_name + " unlocked");
			final Map<String, Integer> params = new HashMap<String, Integer>();
			params.put("league", league.id);
			// Last step of the chain, run once the profile fetch finishes; it starts fetchData,
			// and any exception from it is only printed.
			final APICallback finalCallback = new APICallback() {
				@Override
				public void finished(final String content) {
					dialog.dismiss();
					try {
						fetchData();
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void error(final int code, final boolean fatal) {

				}

				@Override
				public void exception(final Exception e) {
				}
			};
			// Two callbacks are registered on this PUT: the first closes the progress dialog, and
			// the second starts the profile fetch once the PUT finishes.
			final HttpRequest request = RequestManager.get("profile/league").put(params);
			request.callback(new APICallback() {
				@Override
				public void finished(final String content) {
					dialog.dismiss();
				}

				@Override
				public void error(final int code, final boolean fatal) {
					dialog.dismiss();
				}

				@Override
				public void exception(final Exception e) {
					e.printStackTrace();
				}
			}).callback(new APICallback() {
				@Override
				public void finished(final String content) {
					final HttpRequest profileFetch = RequestManager.get("profile").get();
					// finalCallback is registered alongside ProfileCallback on the same fetch and
					// continues the chain into fetchData.
					profileFetch.callback(new ProfileCallback(false, false, false, getContext(), null));
					profileFetch.callback(finalCallback);
					// The request is marked async before execute, the same way the PUT is sent
					// below.
					profileFetch.async();
					try {
						profileFetch.execute();
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void error(final int code, final boolean fatal) {
				}

				@Override
				public void exception(final Exception e) {
				}
			});
			request.async().execute();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void fetchData() throws Exception {

		final APICallback gamesCallback = new GamesCallback();

		// Prepare leaderboards and stuff
		LeaderboardManager.get().create(league.id);

		// The league's leaderboard manager, created on the line above, has to exist here. The five
		// requests below read its metadata for overall, team and country page counts and pass it
		// to their callbacks. They also fetch games for the profile's current game week N and for
		// week N+1.
		final LeagueLeaderboardManager leaderboard = LeaderboardManager.get().get(league.id);
		// Tasks
		// - Games for this week + next week
		// - Max leaderboard pages for each type
		final HttpRequest[] requests = new HttpRequest[] {
				// Games for this week and next week to the callback
				RequestManager.get("games/%d/%d").get(league.id, Persistant.profile.game_week).callback(gamesCallback),
				RequestManager.get("games/%d/%d").get(league.id, Persistant.profile.game_week + 1).callback(gamesCallback),

				// Leaderboard data
				RequestManager.get("leaderboard/max-pages/%d/%d/%d")
						.get(leaderboard.metadata(LeaderboardType.OVERALL))
						.callback(new LeaderboardDataCallback(league.id, LeaderboardType.OVERALL, leaderboard)),
				RequestManager.get("leaderboard/max-pages/%d/%d/%d").get(leaderboard.metadata(LeaderboardType.TEAM))
						.callback(new LeaderboardDataCallback(league.id, LeaderboardType.TEAM, leaderboard)),
				RequestManager.get("leaderboard/max-pages/%d/%d/%d").get(leaderboard.metadata(LeaderboardType.COUNTRY))
						.callback(new LeaderboardDataCallback(league.id, LeaderboardType.COUNTRY, leaderboard)) };

		// This second progress dialog stays up until all five requests are done and is cancelled
		// in onFinished.
		final ProgressDialogBuilder builder = ProgressDialogBuilder.create(getContext()).onTop()
				.title(getContext().getString(R.string.please_wait)).msg(R.string.fetching_data)
				.progress(-1).show();
		final ProgressDialog dialog = builder.get();

		// onFinished closes the dialog and refreshes only when the current scene manager is an
		// UnlockLeagueSceneManager, so another screen is left untouched.
		RequestExecutor.execute(new RequestExecutionContext.RequestExecutionListener() {
			@Override
			public void onRequestProcessed(final int requestsLeft) {
			}

			@Override
			public void onFinished() {
				dialog.cancel();
				final SceneManager manager = OverviewActivity.get().getCurrentManager();
				if (manager instanceof UnlockLeagueSceneManager) {
					manager.refresh();
				}
			}
		}, true, requests);
	}

}
