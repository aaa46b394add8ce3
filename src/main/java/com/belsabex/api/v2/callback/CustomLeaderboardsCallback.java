/*
 * Runs a staged loading chain. First the joined custom leaderboards are stored on the profile and
 * each one's data is fetched. Then each one's page counts are fetched, then the games of every
 * unlocked league, and, when chained to a log-in, the predictions. Each stage is started by the
 * callback given to the last request of the previous stage's loop, so it begins when that request
 * answers while earlier replies may still be pending. A stage with nothing to request calls the
 * next stage directly.
 */
package com.belsabex.api.v2.callback;

import android.app.ProgressDialog;
import android.content.Context;

import com.belsabex.Constants;
import com.belsabex.R;
import com.belsabex.SplashScreenActivity;
import com.belsabex.api.Facade;
import com.belsabex.api.RequestManager;
import com.belsabex.api.model.CustomLeaderboard;
import com.belsabex.api.response.JoinedLeaderboardsResponse;
import com.belsabex.api.response.RequestCustomLeaderboardResponse;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.internal.Persistant;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class CustomLeaderboardsCallback extends APICallback {

	private final ProgressDialog dialog;
	/**
	 * True when this run belongs to the log-in sequence; failures then still move on, so the chain
	 * reaches the predictions fetch.
	 */
	private final boolean loginChained;
	private final Context context;

	public CustomLeaderboardsCallback(ProgressDialog dialog, Context context, boolean chain) {
		this.dialog = dialog;
		loginChained = chain;
		this.context = context;
	}

	@Override
	public void finished(final String json) {
		final JoinedLeaderboardsResponse resp = gson.fromJson(json, JoinedLeaderboardsResponse.class);
		Persistant.profile().custom_leagues = resp.leaderboards;
		// The count comes from the array just stored, so next loops over exactly the returned
		// leaderboards.
		next(resp, Persistant.profile.custom_leagues.length);
	}

	@Override
	public void error(final int opcode, final boolean fatal) {
		// Without custom leagues, or during log-in, the chain skips straight to the games stage
		// with an empty list; otherwise an error ends it here.
		if (opcode == Constants.OPCODE_NO_CUSTOM_LEAGUES || loginChained) {
			next(null, 0);
		}
	}

	@Override
	public void exception(final Exception ex) {
		// Treated as a fatal error with opcode 0, so it continues only under the same conditions
		// as error.
		error(0, true);
	}

	/**
	 * resp is read only inside the first loop, so it may be null when length is 0.
	 */
	private void next(final JoinedLeaderboardsResponse resp, final int length) {
		final APICallback callback = new APICallback() {
			@Override
			public void finished(final String json) {
				final RequestCustomLeaderboardResponse response = gson.fromJson(json,
						RequestCustomLeaderboardResponse.class);

				// load the leaderboard into the entry lookup
				Facade.populate(response);
			}

			@Override
			public void error(final int opcode, final boolean fatal) {
			}

			@Override
			public void exception(final Exception ex) {
			}
		};

		final APICallback gamesFinished = new APICallback() {
			@Override
			public void finished(final String json) {
				// Outside log-in the chain ends once the games are loaded.
				if (loginChained) {
					SplashScreenActivity.get().updateText(R.string.fetching_predictions);
					try {
						RequestManager.get("predictions").get().async()
								.callback(new PredictionsCallback(context, true)).execute();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void error(final int opcode, final boolean fatal) {
				if (loginChained) {
					SplashScreenActivity.get().updateText(R.string.fetching_predictions);
					try {
						RequestManager.get("predictions").get().async()
								.callback(new PredictionsCallback(context, true)).execute();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void exception(final Exception ex) {
				ex.printStackTrace();
				error(0, true);
			}
		};

		final APICallback finished = new APICallback() {
			@Override
			public void finished(final String json) {
				// Games are fetched for every unlocked league on the profile, not only for the
				// custom ones.
				final int leagueCount = Persistant.profile.unlocked_leagues.length;

				Map<String, Object> params = new HashMap<String, Object>();
				Map<String, Integer[]> leagues = new HashMap<String, Integer[]>();
				leagues.put(Integer.toString(21), new Integer[]{30, 31, 35});
				params.put("leagues", leagues);

				System.out.println(new GsonBuilder().setPrettyPrinting().create().toJson(params));

				if (SplashScreenActivity.get() != null) {
					SplashScreenActivity.get().updateText(R.string.fetching_games);
				}

				for (int i = 0; i < leagueCount; i++) {
					boolean last = false;
					if (leagueCount - 1 == i) {
						last = true;
					}
					int league = Persistant.profile.unlocked_leagues[i];
					// For game_week 12 this builds "12,13", asking for that week and the next.
					String gameRequestParams = Persistant.profile.game_week + "," + (Persistant.profile.game_week + 1);
					HttpRequest req = RequestManager.get("games/optimized/%d/%s").get(league, gameRequestParams).async();
					req.callback(new GamesCallback());

					if (last) {
						req.callback(gamesFinished);
					}
					try {
						req.execute();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					}
				}

				// With no unlocked leagues no request carries gamesFinished, so it is called
				// directly to keep the chain going.
				if (leagueCount == 0) {
					gamesFinished.finished(null);
				}
			}

			@Override
			public void error(final int opcode, final boolean fatal) {
				// During log-in a failed page-count request still starts the games stage; finished
				// ignores its json argument.
				if (loginChained) {
					finished(null);
				}
			}

			@Override
			public void exception(final Exception ex) {
				error(0, true);
			}
		};

		final APICallback requestLeaderboardCallback = new APICallback() {
			@Override
			public void finished(final String json) {

				for (int i = 0; i < length; i++) {
					boolean last = false;
					if (length - 1 == i) {
						last = true;
					}
					final CustomLeaderboard leaderboard = Facade.customLeaderboardLookup.get(Persistant.profile().custom_leagues[i]);
					// The leaderboard's own parameters fill the three %d slots of the page-count
					// path.
					final Object params[] = leaderboard.parameters();
					final HttpRequest request = RequestManager.get("leaderboard/max-pages/%d/%d/%d").get(params);
					request.async().callback(new LeaderboardDataCallback(leaderboard));

					if (last) {
						request.callback(finished);
					}

					try {
						request.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void error(final int opcode, final boolean fatal) {
				// During log-in a failed data request still moves on to the games stage, skipping
				// the page counts.
				if (loginChained) {
					finished.finished(null);
				}
			}

			@Override
			public void exception(final Exception ex) {
				error(0, true);
			}
		};

		// Each joined leaderboard's data is loaded into Facade; only the last request also starts
		// the page-count stage.
		for (int i = 0; i < length; i++) {
			boolean last = false;
			if (length - 1 == i) {
				last = true;
			}
			HttpRequest request = RequestManager.get("custom-leaderboard/data/%d").get(resp.leaderboards[i]).async()
					.callback(callback);
			if (last) {
				request.callback(requestLeaderboardCallback);
			}

			try {
				request.execute();
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			}
		}

		if (length == 0) {
			finished.finished(null);
		}
	}
}
