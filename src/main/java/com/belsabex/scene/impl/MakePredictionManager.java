/*
 * Drives the make-predictions screen, with one swipe page per league the user has not hidden and a
 * list of that league's games for the page in view. setup wires the pager, list and confirm
 * button, then calls updateDynamicContent. That method picks the games for the selected league
 * from the week-and-league game cache, fetches a missing week first, and starts a countdown for
 * the chosen week. The countdown writes into whichever list row setTimerTextView last registered.
 * Confirming submits the pending predictions in shipPredictions, and cleanUp stops the periodic
 * refresh and the countdown.
 */
package com.belsabex.scene.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.belsabex.Constants;
import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.RequestManager;
import com.belsabex.api.model.Game;
import com.belsabex.api.model.UserProfile;
import com.belsabex.api.prediction.GamePrediction;
import com.belsabex.api.prediction.PredictionManager;
import com.belsabex.api.request.SubmitPredictionsRequest;
import com.belsabex.api.response.TimeUntilResponse;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.api.v2.callback.GamesCallback;
import com.belsabex.api.v2.callback.PredictionsCallback;
import com.belsabex.api.v2.callback.ProfileCallback;
import com.belsabex.component.ThemedDialog;
import com.belsabex.component.swipe.LeagueSelectionFragment;
import com.belsabex.component.swipe.UnlockedLeague;
import com.belsabex.helpers.ProgressDialogBuilder;
import com.belsabex.internal.Persistant;
import com.belsabex.internal.Storage;
import com.belsabex.scene.SceneManager;
import com.belsabex.scene.prediction.MakePredictionListAdapter;
import com.belsabex.scene.prediction.RefreshGamesTask;
import com.belsabex.util.DateUtils;
import com.belsabex.util.TypefaceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;

/**
 * Scene state lives in these fields. currentSelectedLeague indexes unlockedLeagues, not league
 * ids, and the timer only writes to countdownView while one is registered.
 */
public class MakePredictionManager extends SceneManager {
	private UserProfile profile;
	private int firstUnlockPosition;
	private Context context;
	private View view;
	private ScheduledExecutorService service;
	private CountDownTimer timer;
	private TextView countdownView;
	private List<UnlockedLeague> unlockedLeagues = new ArrayList<UnlockedLeague>();
	private int currentSelectedLeague = 0;
	private int startTokens = 0;
	private boolean clearCache = true;

	public void setup(final Context context, final View view) {
		this.context = context;
		this.view = view;
		// A single-thread scheduler runs the periodic game refresh, the first run after 10 minutes
		// and then every 10 minutes, until cleanUp shuts it down.
		service = Executors.newScheduledThreadPool(1);
		service.scheduleAtFixedRate(new RefreshGamesTask(this), 10, 10,
				TimeUnit.MINUTES);
		try {
			// The scene works on a clone of the stored profile. startTokens records the token
			// count at setup so refresh can tell when tokens have grown.
			setProfile(Persistant.profile().clone());
			startTokens = getProfile().gold_tokens;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		// Only leagues the user has not hidden get a page, numbered in order
		int idx = 0;
		for (int league : profile.unlocked_leagues) {
			int id = Facade.leagueLookupTable.get(league).id;
			if (!Storage.get().hiddenLeagues.contains(id))
				this.unlockedLeagues.add(new UnlockedLeague(id, idx++));
		}


		TypefaceManager.get().set(
				view.findViewById(R.id.make_prediction_no_content),
				"agenda-med", R.id.no_content_text);

		// The pager's page index matches the position in unlockedLeagues, and the adapter's page
		// count follows that list's current size.
		final ViewPager pager = (ViewPager) view
				.findViewById(R.id.pred_first_swipe);
		
		final ListView games = (ListView) view
				.findViewById(R.id.make_prediction_dynamic_games);
		games.setDivider(null);

		final String swiperLabel = context.getResources().getString(
				R.string.select_games_to_predict);

		pager.setAdapter(new FragmentStatePagerAdapter(
				((FragmentActivity) context).getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Each page gets its league, the pager and the total page count, so a fragment can
				// show its place among the pages.
				UnlockedLeague lg = unlockedLeagues.get(position);
				return new LeagueSelectionFragment(lg, pager, swiperLabel,
						MakePredictionManager.this.unlockedLeagues.size());
			}

			@Override
			public int getCount() {
				return MakePredictionManager.this.unlockedLeagues.size();
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Switching league drops the old league's countdown before the list is rebuilt, so
				// the old week's time does not linger.
				currentSelectedLeague = pager.getCurrentItem();
				cancelTimer();
				MakePredictionManager.this.updateDynamicContent();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		Button confirm = (Button) view
				.findViewById(R.id.prediction_first_confirm_button);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog is only offered when at least one prediction is pending.
				// Submission happens only when the dialog reports the confirm button, so the other
				// button just closes it.
				if (PredictionManager.get().readyToShip() > 0) {
					final ThemedDialog dialog = new ThemedDialog(context, v,
							context.getString(R.string.confirm_predictions),
							new String[] { context
									.getString(R.string.confirm_predictions_msg) },
							context.getString(R.string.no), context
									.getString(R.string.yes));
					dialog.show();
					dialog.setListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.confirmButton) {
								shipPredictions();
							}
						}
					});
				}
			}
		});

		TypefaceManager.get().set(view, "agenda-bold",
				R.id.prediction_first_confirm_button);

		games.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Each scroll re-finds the row for the first unlock position, so the countdown
				// follows that row as it moves or is recycled.
				updateTimerView((ListView) view);

			}
		});

		updateDynamicContent();
	}

	/**
	 * Finds the on-screen row at the first unlock position and registers its score field as the
	 * countdown target. For example, first visible 3, unlock position 5 and last visible 8 gives
	 * child index 2. If the position is -1 or off screen, the earlier target is kept.
	 */
	private void updateTimerView(ListView games) {
		int pos = games.getFirstVisiblePosition();
		int upos = getFirstUnlockPosition();
		boolean shown = (upos != -1) && (pos <= upos)
				&& (games.getLastVisiblePosition() >= upos);
		if (shown) {
			int vpos = upos - pos;
			View childv = games.getChildAt(vpos);
			TextView timerView = (TextView) childv
					.findViewById(R.id.prediction_middle_home_score);
			setTimerTextView(timerView);
		}
	}

	/**
	 * Submission runs as a chain: POST the predictions, then GET predictions, then GET profile,
	 * then reset the pending set and redraw. The progress dialog is dismissed at the end of the
	 * chain or when a step fails; a failed profile step still ends the chain as a finished one
	 * does, since the predictions are already submitted.
	 */
	public void shipPredictions() {
		if (PredictionManager.get().readyToShip() > 0) {
			FlurryAgent.logEvent("Predictions submitted");
			// The count picks singular or plural wording: 1 gives the "prediction" string, and 3
			// gives "predictions".
			int size = PredictionManager.get().readyToShip();
			String pred = string(R.string.prediction);
			if (size > 1) {
				pred = string(R.string.predictions);
			}
			// The pending predictions are taken as an array before the request is built, and they
			// are reset only once the whole chain ends.
			final GamePrediction[] preds = PredictionManager.get().array();

			ProgressDialog dialog = ProgressDialogBuilder
					.create(context)
					.title(R.string.please_wait)
					.msg(R.string.submitting_x_x, size, pred).onTop()
					.progress(-1).show().get();

			try {
				HttpRequest request = RequestManager
						.get("prediction")
						.post(new SubmitPredictionsRequest.PredictionsJSONWrapper(preds)).async();
				// Last link of the chain. An error or exception here is treated like success, so
				// the dialog still closes and the pending set is cleared.
				final APICallback switchViewCallback = new APICallback() {

					@Override
					public void finished(String message) {
						dialog.dismiss();
						PredictionManager.get().reset();
						MakePredictionManager.this.refreshDynamicContent();
					}

					@Override
					public void error(int failure_code, boolean fatal) {
						finished(null);
					}

					@Override
					public void exception(Exception exception) {
						finished(null);
					}

				};
				// Second link, reached after the predictions reload. It requests the profile and
				// attaches the last link. An error here closes the dialog but leaves the pending
				// set untouched.
				final APICallback updateCallback = new APICallback() {

					@Override
					public void finished(String message) {
						HttpRequest request = RequestManager
								.get("profile").get();
						// The profile request carries the profile-updating callback and the
						// chain's final callback, registered in that order.
						request.async().callback(new ProfileCallback(false, false, null, null));
						request.callback(switchViewCallback);
						try {
							request.execute();
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void error(int failure_code, boolean fatal) {
						dialog.dismiss();
						System.out.println("Error! Failure Code: "
								+ failure_code + " IsFatal= " + fatal);
					}

					@Override
					public void exception(Exception exception) {
						exception.printStackTrace();
						dialog.dismiss();
						Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
					}

				};
				request.callback(new APICallback() {

					@Override
					public void finished(String message) {
						HttpRequest request = RequestManager.get(
								"predictions").get();
						// The predictions reload registers the predictions callback before the
						// chain's next link.
						request.callback(new PredictionsCallback(context,
								false));
						request.callback(updateCallback);
						try {
							request.async().execute();
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void error(int failure_code, boolean fatal) {
						// Submission failures close the dialog and show a message chosen by
						// failure code. Duplicate, wrong-team and invalid-player codes share the
						// generic internal-error text, and unknown codes show the raw number.
						dialog.dismiss();
						if (failure_code == Constants.OPCODE_DUPLICATE_PREDICTION_SUBMITTED) {
							Toast.makeText(context,
									R.string.internal_error,
									Toast.LENGTH_LONG).show();
						} else if (failure_code == Constants.OPCODE_NOT_ENOUGH_TOKENS) {
							Toast.makeText(context,
									R.string.not_enough_tokens_predictions,
									Toast.LENGTH_LONG).show();
						} else if (failure_code == Constants.OPCODE_INVALID_PLAYER_SELECTED) {
							Toast.makeText(context,
									R.string.internal_error,
									Toast.LENGTH_LONG).show();
						} else if (failure_code == Constants.OPCODE_DEADLINE_MISSED) {
							Toast.makeText(context,
									R.string.deadline_missed, Toast.LENGTH_LONG)
									.show();
						} else if (failure_code == Constants.OPCODE_PLAYER_IN_WRONG_TEAM) {
							Toast.makeText(context,
									R.string.internal_error,
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									context,
									"Internal error, code= "
											+ failure_code, Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void exception(Exception exception) {
						exception.printStackTrace();
						dialog.dismiss();
						Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
					}

				});
				// Sends the submission, which was set asynchronous when it was built. The
				// callbacks above carry the rest of the chain.
				request.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the game list for the selected league after a 350 ms delay that lets the fade-out
	 * play.
	 */
	public void updateDynamicContent() {

		final ListView games = (ListView) view
				.findViewById(R.id.make_prediction_dynamic_games);
		Animation fadeOut = AnimationUtils.loadAnimation(context,
				R.anim.abc_fade_out);
		games.startAnimation(fadeOut);
		games.postDelayed(new Runnable() {

			@Override
			public void run() {

				// Suppose the profile's game week is 10. An active week of 10 or 11 merges the
				// cached weeks 10 and 11, and the countdown targets week 11 only if week 11 has
				// games. Any other week uses that week alone. A week of -1 leaves the list empty
				// and starts no timer.
				int leagueId = unlockedLeagues.get(currentSelectedLeague)
						.getLeague();
				int week = Facade.leagueLookupTable.get(leagueId).active_week;
				Game[] games_list = new Game[0];
				int selectedWeek = -1;
				if (week == Persistant.profile.game_week
						|| week == Persistant.profile.game_week + 1) {
					// The cache is keyed by week and then by league id. The empty-map default lets
					// a missing week yield a null league entry, which games() skips.
					SparseArray<Game> week_game_list = Facade.gameLookupLeagueWeek
							.get(Persistant.profile.game_week, new HashMap<Integer, SparseArray<Game>>()).get(leagueId);
					SparseArray<Game> next_game_list = Facade.gameLookupLeagueWeek
							.get(Persistant.profile.game_week + 1, new HashMap<Integer, SparseArray<Game>>()).get(leagueId);
					games_list = games(week_game_list, next_game_list);
					if (next_game_list != null && next_game_list.size() > 0)
						try {
							selectedWeek = Persistant.profile.game_week + 1;
						} catch (Exception e) {
							e.printStackTrace();
						}
				} else {
					// Any other week that is not -1 is shown on its own, fetching it first when it
					// is not yet cached.
					if (week != -1) {
						// Games for this week are not cached yet: fetch them and come back here
						if (Facade.gameLookupLeagueWeek.get(week) == null
								|| Facade.gameLookupLeagueWeek.get(week).get(
										leagueId) == null) {
							ProgressDialogBuilder builder = ProgressDialogBuilder
									.create(context);
							builder.msg("Fetching Games...")
									.title(context
											.getString(R.string.please_wait))
									.onTop().progress(-1).show();
							try {
								final ProgressDialog dialog = builder.get();
								HttpRequest request = RequestManager.get(
										"games/%d/%d").get(leagueId, week);
								request.callback(new GamesCallback());
								request.callback(new APICallback() {

									@Override
									public void finished(String message) {
										dialog.cancel();
										MakePredictionManager.this
												.updateDynamicContent();
									}

									@Override
									public void error(int failure_code,
											boolean fatal) {
										dialog.cancel();
										Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
										// The week is cached empty, so the re-entry shows it empty
										// instead of fetching it again.
										if (Facade.gameLookupLeagueWeek.get(week) == null)
											Facade.gameLookupLeagueWeek.put(week, new HashMap<Integer, SparseArray<Game>>());
										Facade.gameLookupLeagueWeek.get(week).put(leagueId, new SparseArray<Game>());
										MakePredictionManager.this
												.updateDynamicContent();
									}

									@Override
									public void exception(Exception exception) {
										// Exceptions take the error path, so the week is cached
										// empty and the screen still redraws.
										error(0, true);
									}

								});
								request.async().execute();
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							}

							// Rendering stops here; the fetch callback re-enters
							// updateDynamicContent on success, error and exception, and the cached
							// week, empty after a failure, is then used.
							return;
						}
						games_list = games(Facade.gameLookupLeagueWeek.get(week)
								.get(leagueId));
						selectedWeek = week;
					}

				}

				// Games are shown in their natural sort order, so Game must be comparable.
				Arrays.sort(games_list);

				Animation fadeIn = AnimationUtils.loadAnimation(context,
						R.anim.abc_fade_in);
				games.startAnimation(fadeIn);
				// A new adapter is made on every rebuild, and refreshDynamicContent later reuses
				// it.
				games.setAdapter(new MakePredictionListAdapter(
						MakePredictionManager.this, context, games_list));
				games.refreshDrawableState();

				if (selectedWeek != -1) {
					try {
						setupTimer(selectedWeek);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// An empty list swaps in the no-content panel. Only a non-empty list registers a
				// countdown row.
				if (games_list.length == 0) {
					view.findViewById(R.id.make_prediction_no_content)
							.setVisibility(View.VISIBLE);
					games.setVisibility(View.GONE);
				} else {
					view.findViewById(R.id.make_prediction_no_content)
							.setVisibility(View.GONE);
					games.setVisibility(View.VISIBLE);
					updateTimerView(games);
				}

				// The confirm button is shown only while predictions are pending.
				setButtonState(PredictionManager.get().readyToShip() > 0);

			}
		}, 350);
	}

	/**
	 * Fetches how long until the given week opens and runs a one-second countdown that writes into
	 * the registered row. Any running timer is cancelled first.
	 */
	private void setupTimer(int selectedWeek) throws Exception {
		cancelTimer();
		HttpRequest request = RequestManager.get("game-week/until/%d")
				.get(selectedWeek);
		request.callback(new APICallback() {

			@Override
			public void finished(String data) {
				TimeUntilResponse response = gson.fromJson(data,
						TimeUntilResponse.class);
				// response.until is passed straight in as milliseconds in the future.
				// A timer from an earlier page is stopped, and none starts once the scene is
				// cleaned up.
				if (timer != null)
					timer.cancel();
				if (service.isShutdown())
					return;
				timer = new CountDownTimer(response.until, 1000) {
					public void onTick(long millisUntilFinished) {
						if (countdownView != null) {
							final String timeFormatted = DateUtils
									.duration(millisUntilFinished);
							// The text is posted to the view, and countdownView is checked again
							// inside the runnable because cancelTimer may clear it between tick
							// and post.
							countdownView.post(new Runnable() {

								@Override
								public void run() {
									if (countdownView != null) {
										countdownView.setText(string(
												R.string.game_week_opens_in_x,
												timeFormatted));
									}

								}
							});
						}
					}

					public void onFinish() {

					}
				};
				timer.start();
			}

			@Override
			public void error(int failure_code, boolean fatal) {

			}

			@Override
			public void exception(Exception exception) {

			}
		});
		request.async().execute();
	}

	/**
	 * Synchronized, so that cancelTimer's reset and the scroll-driven updates each set the field
	 * under the object's lock.
	 */
	public synchronized void setTimerTextView(TextView view) {
		this.countdownView = view;
	}

	/**
	 * Redraws the current list without reloading games, for example after a submission. It expects
	 * updateDynamicContent to have set the adapter already.
	 */
	public void refreshDynamicContent() {

		final ListView games = (ListView) view
				.findViewById(R.id.make_prediction_dynamic_games);
		Animation fadeOut = AnimationUtils.loadAnimation(context,
				R.anim.abc_fade_out);
		games.startAnimation(fadeOut);
		games.postDelayed(new Runnable() {

			@Override
			public void run() {
				Animation fadeIn = AnimationUtils.loadAnimation(context,
						R.anim.abc_fade_in);
				games.startAnimation(fadeIn);
				MakePredictionListAdapter a = (MakePredictionListAdapter) games
						.getAdapter();
				a.notifyDataSetChanged();

				games.refreshDrawableState();

				setButtonState(PredictionManager.get().readyToShip() > 0);
			}
		}, 350);

	}

	/**
	 * Merges any number of week maps into one array of valid games. Null arrays are skipped and
	 * invalid games are dropped. For example, maps of 3 and 2 games with one invalid give 4 games,
	 * and a null varargs array gives an empty array.
	 */
	public Game[] games(SparseArray<Game>... games) {
		if (games != null) {
			List<Game> list = new ArrayList<Game>();
			for (SparseArray<Game> sparse : games) {
				if(sparse!=null){
					int size = sparse.size();
					if (size > 0) {
						for (int x = 0; x < size; x++) {
							Game g = sparse.valueAt(x);
							if (g.valid())
								list.add(sparse.valueAt(x));
						}

					}
				}
			}
			return list.toArray(new Game[list.size()]);
		}
		return new Game[0];
	}

	/**
	 * Hides the confirm button when nothing is pending and resets its label each time it is shown.
	 */
	public void setButtonState(boolean state) {
		Button button = (Button) view
				.findViewById(R.id.prediction_first_confirm_button);
		button.setVisibility(state ? View.VISIBLE : View.GONE);
		button.setText(R.string.confirm);
	}

	public String getSceneName() {
		return string(R.string.make_predictions);
	}

	/**
	 * Clearing the target view as well keeps late tick posts from writing into a recycled row.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			this.setTimerTextView(null);
		}
	}

	/**
	 * Resets scene state for reuse. Pending predictions are cleared only when clearCache is set.
	 * Shutting the service down also stops setupTimer callbacks from starting a new countdown.
	 */
	public void cleanUp() {
		profile = null;
		currentSelectedLeague = 0;
		unlockedLeagues.clear();
		if (isClearCache())
			PredictionManager.get().reset();
		service.shutdownNow();
		cancelTimer();
	}

	/**
	 * @return the profile
	 */
	public UserProfile getProfile() {
		return profile;
	}

	/**
	 * @param profile
	 *            the profile to set
	 */
	public void setProfile(UserProfile profile) {
		this.profile = profile;
	}

	@Override
	public void refresh() {
		// The scene's profile copy is refreshed only when tokens exceed the count from setup. With
		// 5 tokens at setup, a stored value of 7 refreshes the copy, but 5 or fewer leaves it as
		// it was.
		if (Persistant.profile.gold_tokens > startTokens) {
			try {
				setProfile(Persistant.profile.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return the clearCache
	 */
	public boolean isClearCache() {
		return clearCache;
	}

	/**
	 * @param clearCache
	 *            the clearCache to set
	 */
	public void setClearCache(boolean clearCache) {
		this.clearCache = clearCache;
	}

	/**
	 * -1 means no row is unlocked, and updateTimerView then registers no countdown row.
	 */
	public int getFirstUnlockPosition() {
		return firstUnlockPosition;
	}

	public void setFirstUnlockPosition(int firstUnlockPosition) {
		this.firstUnlockPosition = firstUnlockPosition;
	}

}
