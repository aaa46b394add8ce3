/*
 * Drives a scene with two tabs, fixtures and results, that shows one league's games for one game
 * week, with a swipe pager choosing the league among the profile's unlocked, non-hidden leagues.
 * Tab buttons, pager swipes and the week picker all change shared fields (state,
 * currentSelectedLeague, currentGameWeek) and then call refreshDynamicView, which calls
 * configureFixtures or configureResults. Those read games from Facade.gameLookupLeagueWeek and
 * group them by day. When the week and league are not there yet, they fire an async games request
 * and call themselves again with secondTime true once it finishes. The results tab also fetches
 * missing goals and the scorers' players on an AsyncTask before it fills its list. Two list views
 * are inflated once in setup, kept in cachedViews indexed by ButtonState ordinal, and swapped into
 * the dynamic container.
 */
package com.belsabex.scene.impl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.RequestManager;
import com.belsabex.api.model.Game;
import com.belsabex.api.model.Goal;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.api.v2.callback.GameGoalsCallback;
import com.belsabex.api.v2.callback.GamesCallback;
import com.belsabex.api.v2.callback.PlayerLookupCallback;
import com.belsabex.component.swipe.LeagueSelectionFragment;
import com.belsabex.component.swipe.UnlockedLeague;
import com.belsabex.helpers.ProgressDialogBuilder;
import com.belsabex.internal.Persistant;
import com.belsabex.internal.Storage;
import com.belsabex.scene.SceneManager;
import com.belsabex.scene.fixture.FixtureListAdapter;
import com.belsabex.scene.fixture.GameDay;
import com.belsabex.scene.fixture.ResultListAdapter;
import com.belsabex.util.TypefaceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class FixturesResultsManager extends SceneManager {

	/**
	 * Which tab is shown; the ordinal doubles as the index into cachedViews, so FIXTURES must stay
	 * first and RESULTS second.
	 */
	private static enum ButtonState {
		FIXTURES, RESULTS
	}

	private Context context;

	/**
	 * Labels last built by setupWeekPicker for each tab; GameWeekPicker maps a chosen row index
	 * back into these arrays, so they must match the list the dialog showed.
	 */
	private String[] resultsOptions;
	private String[] fixturesOptions;

	private ButtonState state = ButtonState.FIXTURES;

	private View view;

	private List<UnlockedLeague> unlockedLeagues = new ArrayList<UnlockedLeague>();

	/**
	 * Index into unlockedLeagues, equal to the pager page; cleanUp resets it to 0.
	 */
	private int currentSelectedLeague = 0;

	/**
	 * Week shown in the active tab; setState resets it to the profile week, so switching tabs
	 * drops a picked week.
	 */
	private int currentGameWeek = 0;

	/**
	 * Index 0 holds the fixtures view and index 1 the results view; both are inflated from the
	 * same layout.
	 */
	private View[] cachedViews;

	/**
	 * Must run before any other method here, because it sets context, view and cachedViews, which
	 * every later call reads. Order inside matters too: leagues are collected before the adapter
	 * counts them, and cachedViews exist before setState indexes them.
	 */
	@Override
	public void setup(Context context, View layout) {

		this.context = context;
		this.view = layout;

		final String swiperLabel = context.getResources().getString(R.string.view_game_fixtures_results);

		LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ViewPager pager = (ViewPager) layout.findViewById(R.id.ayyy);

		// i counts only leagues that pass the hidden filter, so kept entries get positions 0, 1,
		// 2... with no gaps; e.g. with three unlocked leagues and the second hidden, the first
		// gets 0 and the third gets 1.
		int i = 0;
		for (int l : Persistant.profile.unlocked_leagues) {
			int id = Facade.leagueLookupTable.get(l).id;

			// The hidden set is checked against the looked-up id, not against the raw unlocked
			// entry.
			if (!Storage.get().hiddenLeagues.contains(id))
				unlockedLeagues.add(new UnlockedLeague(id, i++));
		}

		// A page index equals a list index in unlockedLeagues; each page receives the label and
		// the total page count.
		pager.setAdapter(new FragmentStatePagerAdapter(((FragmentActivity) context).getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int index) {
				UnlockedLeague unlockedLeague = unlockedLeagues.get(index);
				return new LeagueSelectionFragment(unlockedLeague, pager, swiperLabel, unlockedLeagues.size());
			}

			@Override
			public int getCount() {
				return unlockedLeagues.size();
			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				FlurryAgent.logEvent("Fixtures league swiped");
				// The new page becomes the selected league, and the active tab reloads at the
				// current week, which is kept across swipes.
				currentSelectedLeague = position;

				refreshDynamicView();

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});

		// Create buttons:
		Button fixtures = (Button) layout.findViewById(R.id.fix_result_fixture_button);
		Button results = (Button) layout.findViewById(R.id.fix_result_result_button);

		fixtures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setState(ButtonState.FIXTURES);

				FlurryAgent.logEvent("Fixtures tab button pressed");
			}
		});
		results.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setState(ButtonState.RESULTS);

				FlurryAgent.logEvent("Results tab button pressed");
			}
		});

		// Both views stay alive for the scene's life and are attached by setDynamicView on each
		// tab switch.
		cachedViews = new View[] {
				inf.inflate(R.layout.fixture_fixtures, null),
				inf.inflate(R.layout.fixture_fixtures, null),
		};

		TypefaceManager.get().set(cachedViews[0].findViewById(R.id.fixtures_no_content),
				"agenda-med", R.id.no_content_text);
		TypefaceManager.get().set(cachedViews[1].findViewById(R.id.fixtures_no_content),
				"agenda-med", R.id.no_content_text);

		currentGameWeek = Persistant.profile.game_week;

		TypefaceManager.get().set(layout, "agenda-bold", R.id.fix_result_fixture_button, R.id.fix_result_result_button);
		// Selects the fixtures tab, puts its view in the container and loads it for the profile
		// week through updateGameWeek.
		setState(ButtonState.FIXTURES);

		updateGameWeek(Persistant.profile.game_week);

	}

    private void setupCached(int num) {
        if (num == 0) {
            configureFixtures(false);
        } else if (num == 1) {
            configureResults(false);
        }
    }

    /**
     * Fills the results list for the selected league and currentGameWeek. There are three cases.
     * Cached games go through a goal and player fetch, then into the list. No cache on a first
     * call starts an async games request and re-enters with secondTime true. No cache on that
     * second call shows an empty list, so a failed or empty fetch never loops.
     */
    private void configureResults(boolean secondTime) {

		final View cached = cachedViews[1];

		// ArrayList.get throws if unlockedLeagues is empty, e.g. when every unlocked league is
		// hidden.
		final int league = unlockedLeagues.get(currentSelectedLeague).getLeague();

		// Rebuilds the past-week labels and the picker listener on every call.
		setupWeekPicker(true);

		LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TypefaceManager.get().set(cached, "agenda-light", R.id.booster_popup_currently);

		boolean hasCache = hasCache(currentGameWeek, league);

		final ListView list = (ListView) cached.findViewById(R.id.fixture_dynamic_list);

		final Animation animation = AnimationUtils.loadAnimation(context, R.anim.abc_fade_out);

		if (hasCache) {
            // Only finished games are included, grouped by day.
            final GameDay[] results = getResults(currentGameWeek, league);

			final ProgressDialog dialog = ProgressDialogBuilder.create(context)
					.title("Fetching...").msg("Fetching data...")
					.progress(-1).onTop().get();

			dialog.show();

			// Network calls run off the UI thread; the list is touched only in onPostExecute,
			// which runs on the UI thread.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Fetch goals for games that have none cached.

					List<Integer> goalRequests = getGoalRequests(results);

					// Games whose goals are already in goalLookupTable are skipped, so a repeat
					// visit to the same week sends no goal requests.
					if (goalRequests.size() > 0) {
						for (Integer gameRequest : goalRequests) {

							// One request per game; a failing one is logged and the loop moves on
							// to the next game.
							HttpRequest goalRequest = RequestManager.get("goals/%d").get(gameRequest);
							goalRequest.callback(new GameGoalsCallback(gameRequest));

							try {
								goalRequest.execute();
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							}
						}
					}

					// Fetch players for goals.

					List<Integer> playerRequests = getPlayerRequests(results);

					// Runs after every goal request has returned from execute(), so it reads
					// goalLookupTable after those calls. All distinct scorer ids go in one POST
					// instead of one request per player.
					if (playerRequests.size() > 0) {
						Map<String, Object> payload = new HashMap<String, Object>();
						payload.put("players", playerRequests.toArray(new Integer[] {}));

						try {
							HttpRequest request = RequestManager.get("player/lookup").post(payload);
							request.callback(new PlayerLookupCallback());
							request.execute();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					return null;
				}
				@Override
				public void onPostExecute(Void v) {
					// The dialog closes first; the list then fades out, and 350 ms later it gets
					// the new adapter and fades back in.
					dialog.dismiss();
					list.startAnimation(animation);
					list.postDelayed(new Runnable() {
						@Override
						public void run() {
							list.setAdapter(new ResultListAdapter(context, results));
							list.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));

							// An empty result array swaps the list for the no-content view; each
							// branch sets both views, so a view hidden on an earlier visit comes
							// back.
							if (results.length == 0) {
								cached.findViewById(R.id.fixtures_no_content).setVisibility(View.VISIBLE);
								cached.findViewById(R.id.fixture_dynamic_list).setVisibility(View.GONE);
							} else {
								cached.findViewById(R.id.fixtures_no_content).setVisibility(View.GONE);
								cached.findViewById(R.id.fixture_dynamic_list).setVisibility(View.VISIBLE);
							}
                        }
                    }, 350);
				}
			}.execute();
        } else if (!hasCache && !secondTime) {
			final ProgressDialog dialog = ProgressDialogBuilder.create(context)
					.title("Fetching...").msg("Fetching data...")
					.progress(-1).onTop().get();

			// The path is filled with league, then week; e.g. league 8 and week 12 give
			// games/8/12.
			HttpRequest gamesRequest = RequestManager.get("games/%d/%d").get(league, currentGameWeek).async();
			gamesRequest.callback(new GamesCallback());
			// The anonymous callback re-enters with secondTime true, where hasCache chooses
			// between the cached branch and the empty branch.
			gamesRequest.callback(new APICallback() {

				@Override
				public void finished(String rawResponse) {
					dialog.dismiss();
					configureResults(true);
                }

				@Override
				public void error(int code, boolean fatal) {
					dialog.dismiss();
					// On failure the dialog closes and the previous list stays as it was.
					Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void exception(Exception ex) {
					dialog.dismiss();
					Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}
            });

			try {
				// The dialog is shown before execute, so it is already up when a callback
				// dismisses it.
				dialog.show();
				gamesRequest.execute();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
            }
        } else {
            // This is a second pass that still has no cache: it shows an empty adapter with the
            // same fade sequence.
            final GameDay[] results = new GameDay[0];
            list.startAnimation(animation);
            list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(new ResultListAdapter(context, results));
                    list.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
                }
            }, 350);
        }
    }

    /**
     * Same three-way flow as configureResults, but for upcoming games; the cached path has no goal
     * or player fetch and runs directly on the calling thread.
     */
    private void configureFixtures(boolean secondTime) {

		setupWeekPicker(false);

		final int league = unlockedLeagues.get(currentSelectedLeague).getLeague();

		final View cached = cachedViews[0];

		TypefaceManager.get().set(cached, "agenda-light", R.id.booster_popup_currently);

		boolean hasCache = hasCache(currentGameWeek, league);

		final ListView list = (ListView) cached.findViewById(R.id.fixture_dynamic_list);

		if (hasCache) {

			// Picks games with game.valid(), where the results tab uses finished().
			final GameDay[] fixtures = getFixtures(currentGameWeek, league);
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.abc_fade_out);
			list.startAnimation(animation);
			list.postDelayed(new Runnable() {
				@Override
				public void run() {
					list.setAdapter(new FixtureListAdapter(context, fixtures));
					list.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));

					if (fixtures.length == 0) {
						cached.findViewById(R.id.fixtures_no_content).setVisibility(View.VISIBLE);
						cached.findViewById(R.id.fixture_dynamic_list).setVisibility(View.GONE);
					} else {
						cached.findViewById(R.id.fixtures_no_content).setVisibility(View.GONE);
						cached.findViewById(R.id.fixture_dynamic_list).setVisibility(View.VISIBLE);
					}
				}
			}, 350);
		} else if (!hasCache && !secondTime) {
			final ProgressDialog dialog = ProgressDialogBuilder.create(context)
					.title("Fetching...").msg("Fetching data...")
					.progress(-1).onTop().get();

			HttpRequest gamesRequest = RequestManager.get("games/%d/%d").get(league, currentGameWeek).async();
			gamesRequest.callback(new GamesCallback());
			gamesRequest.callback(new APICallback() {

				@Override
				public void finished(String rawResponse) {
					dialog.dismiss();
					configureFixtures(true);
				}

				@Override
				public void error(int code, boolean fatal) {
					dialog.dismiss();
					Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void exception(Exception ex) {
					dialog.dismiss();
					Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}
			});

			try {
				dialog.show();
				gamesRequest.execute();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			}
		} else {
			// The array is empty, so the first branch below always runs and shows the no-content
			// view; unlike the cached path, there is no fade.
			GameDay[] fixtures = new GameDay[0];
			list.setAdapter(new FixtureListAdapter(context, fixtures));

			if (fixtures.length == 0) {
				cached.findViewById(R.id.fixtures_no_content).setVisibility(View.VISIBLE);
				cached.findViewById(R.id.fixture_dynamic_list).setVisibility(View.GONE);
			} else {
				cached.findViewById(R.id.fixtures_no_content).setVisibility(View.GONE);
				cached.findViewById(R.id.fixture_dynamic_list).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Cached means both levels of the week-then-league lookup exist; an empty game set for that
	 * league still counts as cached and yields an empty list.
	 */
	private boolean hasCache(int gameweek, int league) {
		if (Facade.gameLookupLeagueWeek.get(gameweek) == null)
			return false;

		if (Facade.gameLookupLeagueWeek.get(gameweek).get(league) == null)
			return false;

		return true;
	}

	/**
	 * Groups valid games by getDay into GameDay buckets. SparseArray keeps keys sorted, so days
	 * come out in ascending order: games on days 3, 1 and 3 give two GameDays, day 1 with one game
	 * and day 3 with two. Each bucket is merged before it is returned.
	 */
	private GameDay[] getFixtures(int gameweek, int league) {
		SparseArray<GameDay> day = new SparseArray<GameDay>();
		SparseArray<Game> games = Facade.gameLookupLeagueWeek.get(gameweek).get(league);

		for (int i = 0, size = games.size(); i < size; i++) {
			Game game = games.valueAt(i);
			if (game.valid()) {
				int dayOfFixtureAsInt = game.getDay();
				// get with a default returns a fresh GameDay for a new day, and the put stores it;
				// for a day already seen, the put rewrites the same object.
				GameDay gameday = day.get(dayOfFixtureAsInt, new GameDay(dayOfFixtureAsInt));
				gameday.gameList.add(game);
				day.put(dayOfFixtureAsInt, gameday);
			}
		}

		GameDay[] days = new GameDay[day.size()];

		for (int i = 0; i < day.size(); i++) {
			GameDay gameday = day.valueAt(i);
			gameday.merge();
			days[i] = gameday;
		}

		return days;
	}

	/**
	 * Same grouping as getFixtures, but keeps only finished games.
	 */
	private GameDay[] getResults(int gameweek, int league) {
		SparseArray<GameDay> day = new SparseArray<GameDay>();
		SparseArray<Game> games = Facade.gameLookupLeagueWeek.get(gameweek).get(league);

		for (int i = 0, size = games.size(); i < size; i++) {
			Game game = games.valueAt(i);
			if (game.finished()) {
				int dayOfFixtureAsInt = game.getDay();
				GameDay gameday = day.get(dayOfFixtureAsInt, new GameDay(dayOfFixtureAsInt));
				gameday.gameList.add(game);
				day.put(dayOfFixtureAsInt, gameday);
			}
		}

		GameDay[] days = new GameDay[day.size()];

		for (int i = 0; i < day.size(); i++) {
			GameDay gameday = day.valueAt(i);
			gameday.merge();
			days[i] = gameday;
		}

		return days;
	}

	/**
	 * Walks each day's games and collects the ids of games with no entry in goalLookupTable.
	 */
	private List<Integer> getGoalRequests(GameDay[] results) {
		List<Integer> gameIds = new ArrayList<Integer>();
		for (GameDay day : results) {
			for (Game game : day.games) {
				if (Facade.goalLookupTable.get(game.id) == null)
					gameIds.add(game.id);
			}
		}

		return gameIds;
	}

	/**
	 * Collects scorer ids from cached goals without duplicates, so a player who scores in two
	 * games is requested once; games that still have no goals are skipped.
	 */
	private List<Integer> getPlayerRequests(GameDay[] results) {
		List<Integer> playerIds = new ArrayList<Integer>();
		for (GameDay day : results) {
			for (Game game : day.games) {
				Goal[] goals = Facade.goalLookupTable.get(game.id);
				if (goals != null) {
					for (Goal goal : goals) {
						if (!playerIds.contains(goal.player_id))
							playerIds.add(goal.player_id);
					}
				}
			}
		}
		return playerIds;
	}

	/**
	 * Builds the week labels for one tab and binds its picker button. Results offer weeks from the
	 * profile week down to 1, e.g. week 5 gives 5, 4, 3, 2, 1; fixtures offer the profile week up
	 * to 52, e.g. week 50 gives 50, 51, 52.
	 */
	private void setupWeekPicker(boolean pastWeeks) {

		final View cached = cachedViews[(pastWeeks) ? 1 : 0];

		Button update = (Button) cached.findViewById(R.id.booster_popup_currently);
		// GameWeekPicker parses this label format, which is separate from the game_week_num format
		// shown on the button.
		final String gameWeekNum = context.getResources().getString(R.string.game_week_num_norm);

		int count = 0;
		if (pastWeeks) {
			String[] options = new String[Persistant.profile.game_week];
			for (int i = Persistant.profile.game_week; i > 0; i--) {
				options[count++] = String.format(gameWeekNum, i);
			}

			this.resultsOptions = options;

			update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					FlurryAgent.logEvent("Results game week picker pressed");

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Pick A Game Week");
					// GameWeekPicker(true) reads resultsOptions, the array built earlier in this
					// call.
					builder.setItems(resultsOptions, new GameWeekPicker(true));

					builder.show();
				}
			});
		} else {
			// Remaining weeks up to and including week 52
			String[] options = new String[52 - Persistant.profile.game_week + 1];
			for (int i = Persistant.profile.game_week; i < 53; i++) {
				options[count++] = String.format(gameWeekNum, i);
			}

			this.fixturesOptions = options;

			update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					FlurryAgent.logEvent("Fixtures game week picker pressed");

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Pick A Game Week");
					builder.setItems(fixturesOptions, new GameWeekPicker(false));

					builder.show();
				}
			});
		}
	}

	/**
	 * Switching tab also resets the week to the profile week and reloads, so a week picked on the
	 * other tab is not carried over.
	 */
	private void setState(ButtonState state) {
		this.state = state;

		Button fixtures = (Button) view.findViewById(R.id.fix_result_fixture_button);
		Button results = (Button) view.findViewById(R.id.fix_result_result_button);

		setAttributes(fixtures, state == ButtonState.FIXTURES);
		setAttributes(results, state == ButtonState.RESULTS);

		setDynamicView();
		updateGameWeek(Persistant.profile.game_week);
	}

	private void setAttributes(Button button, boolean selected) {
		Resources res = context.getResources();
		// The selected tab gets a white background with black text; the other gets blue with white
		// text.
		button.setBackgroundColor(res.getColor((selected) ? R.color.white : R.color.login_blue));
		button.setTextColor(res.getColor((selected) ? R.color.black : R.color.white));
	}

	/**
	 * Fades the container out, then 350 ms later replaces its child with the cached view for the
	 * current state. The old child must be removed first, because a cached view is added again on
	 * every switch and a view may have only one parent. state is read when the runnable runs, so
	 * after rapid switches the latest tab is shown.
	 */
	private void setDynamicView() {
		final LinearLayout dynamicView = (LinearLayout) view.findViewById(R.id.fix_dynamic_view);

		Animation animation = AnimationUtils.loadAnimation(context, R.anim.abc_fade_out);
		dynamicView.startAnimation(animation);

		dynamicView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dynamicView.getChildCount() > 0) {
					dynamicView.removeAllViewsInLayout();
				}
				dynamicView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
				dynamicView.addView(cachedViews[state.ordinal()]);
			}
		}, 350);
	}

	/**
	 * Stores the week, labels the active tab's button with it, then reloads that tab.
	 */
	private void updateGameWeek(int gameweek) {
		this.currentGameWeek = gameweek;

		Button update = (Button) cachedViews[state.ordinal()].findViewById(R.id.booster_popup_currently);
		String gameWeekString = context.getResources().getString(R.string.game_week_num);
		String gameWeek = String.format(gameWeekString, currentGameWeek);

		update.setText(gameWeek);

		this.refreshDynamicView();
	}

	/**
	 * Turns a picked dialog row back into a week number and reloads; results chooses which option
	 * array the row index refers to.
	 */
	private class GameWeekPicker implements DialogInterface.OnClickListener {

		private final boolean results;

		public GameWeekPicker(boolean results) {
			this.results = results;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int choice) {
			String chosen = (results) ? resultsOptions[choice] : fixturesOptions[choice];

			// The week number is the third word of the option label
			int gw = Integer.parseInt(chosen.split(" ")[2]);

			dialogInterface.dismiss();

			updateGameWeek(gw);

		}
	}

	/**
	 * Single reload entry point; it always passes secondTime false, so a missing cache triggers a
	 * fetch.
	 */
	private void refreshDynamicView() {
		if (state == ButtonState.FIXTURES) {
			configureFixtures(false);

		} else if (state == ButtonState.RESULTS) {
			configureResults(false);

		}
	}

	@Override
	public void cleanUp() {
		// Resets only the league list and its index; state, week and cachedViews are not touched.
		unlockedLeagues.clear();
		currentSelectedLeague = 0;
	}

	@Override
	public String getSceneName() {
		// The scene title comes from a string resource.
		return string(R.string.fixtures_results_title);
	}

	@Override
	public void refresh() {
	}
}
