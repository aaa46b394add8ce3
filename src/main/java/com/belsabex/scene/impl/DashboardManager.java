/*
 * Drives the dashboard. setup fills the header from the cached profile, tints an overlay with a
 * colour taken from the team shirt and, when the profile is flagged for the rookie reward, claims
 * that reward in the background. refresh(false) fills the stats, game-week list and league button
 * from Persistant, and builds a dropdown of ranks for the current game week. refresh(true) first
 * requests the game weeks and calls refresh(false) once that request finishes. The league button
 * and its parent row open the dropdown, and closing it restores the button's colours through
 * setLeagueOverviewState.
 */
package com.belsabex.scene.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.RequestManager;
import com.belsabex.api.model.GameWeek;
import com.belsabex.api.model.UserProfile;
import com.belsabex.api.response.RewardResponse;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.api.v2.callback.GameweekCallback;
import com.belsabex.component.DropdownMenu;
import com.belsabex.internal.Persistant;
import com.belsabex.scene.SceneManager;
import com.belsabex.scene.dashboard.GameWeekListAdapter;
import com.belsabex.scene.dashboard.PopoutSummaryItem;
import com.belsabex.util.ColourUtils;
import com.belsabex.util.TypefaceManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class DashboardManager extends SceneManager {
	/**
	 * Used for 1,000 to 9,999; for example, 4321 gives 4,321.
	 */
	private static NumberFormat normalFormatter = new DecimalFormat("#,###");
	/**
	 * Used from 10,000 up, applied to the value in thousands, with at most one decimal and a
	 * literal k suffix.
	 */
	private static NumberFormat kFormatter = new DecimalFormat("#,###.#k");

	private Context context;
	private View view;

	/**
	 * Rebuilt on each refresh(false). The click listener does nothing while it is null.
	 */
	private DropdownMenu<PopoutSummaryItem> leagueScoresDropdown;
	private Bitmap resizedShirt;

	@Override
	public void setup(final Context context, final View view) {
		this.view = view;
		this.context = context;

		Activity mainActivity = (Activity) context;
		mainActivity.getLayoutInflater();

		// Posted so the views are touched on the UI thread. It ends with refresh, which pulls game
		// weeks only when none are cached.
		view.post(new Runnable() {
			@Override
			public void run() {
				ImageView badge = (ImageView) findViewById(R.id.teamBadge);
				Typeface agendaBold = TypefaceManager.get().get("agenda-bold");

				TypefaceManager.get().set(view, "agenda-bold", 
						R.id.dash_gold_tokens_value, R.id.dash_points_value, R.id.dash_ranking_value, R.id.leagueScore);
				TypefaceManager.get().set(view, "agenda-light", 
						R.id.dash_gold_tokens_label, R.id.dash_points_label, R.id.booster_popup_selected_booster, R.id.gamesView, R.id.winsView);
				TypefaceManager.get().set(view, "agenda-med", R.id.leagueButton);

				TextView usernameView = (TextView) view
						.findViewById(R.id.username);
				usernameView.setTypeface(agendaBold);

				usernameView.setText(Persistant.profile.username);
				badge.setImageDrawable(Persistant.profile.team
						.shirtFront(context));

				refresh(Persistant.gameWeeks == null);
			}
		});

		// Queued after the runnable above, so the badge already holds the shirt drawable read
		// here. The colour is derived only while Persistant.team_colour is -1 and is then cached
		// there, so later setups skip the bitmap work.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Persistant.team_colour == -1) {
					ImageView badge = (ImageView) findViewById(R.id.teamBadge);
					Bitmap bm = ((BitmapDrawable) badge.getDrawable())
							.getBitmap();
					resizedShirt = bm;

					Persistant.team_colour = ColourUtils.getLayerColour(bm);
				}

				RelativeLayout colourOverlay = (RelativeLayout) view
						.findViewById(R.id.dashboard_colour_overlay);
				colourOverlay.setBackgroundColor(Persistant.team_colour);
			}
		}, 1L);

		// The advertising ID lookup blocks and must not run on the main thread, so the request is
		// built inside an AsyncTask.
		if (Persistant.profile != null && Persistant.profile.rookie_reward)
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						try {
							Map<String, Object> parameters = new HashMap<String, Object>();
							parameters
									.put("ad_id",
											AdvertisingIdClient
													.getAdvertisingIdInfo(
															context).getId());
							RequestManager.get("rookie-reward").post(parameters)
									.callback(new APICallback() {

										@Override
										public void exception(Exception e) {
											e.printStackTrace();
										}

										@Override
										public void finished(String json) {
											RewardResponse response = gson
													.fromJson(json,
															RewardResponse.class);
											// The reward is added to the local profile, then the
											// screen is redrawn from cached data, after pulling the
											// game weeks if none are cached yet.
											Persistant.profile.gold_tokens += response.tokens;
											refresh();
										}

										@Override
										public void error(int opcode,
												boolean fatal) {
										}

									}).async().execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					return null;
				}

			}.execute();
	}

	@Override
	public String getSceneName() {
		return string(R.string.app_display_name);
	}

	@Override
	public void refresh() {
		refresh(Persistant.gameWeeks == null);
	}

	/**
	 * pull is true from the no-argument refresh only when Persistant.gameWeeks is null. The false
	 * branch reads Persistant.gameWeeks directly, so it needs cached weeks.
	 */
	public void refresh(boolean pull) {
		if (!pull) {
			view.post(new Runnable() {
				@Override
				public void run() {
					UserProfile p = Persistant.profile;
					TextView rank = (TextView) findViewById(R.id.dash_ranking_value);
					TextView tokens = (TextView) findViewById(R.id.dash_gold_tokens_value);
					TextView points = (TextView) findViewById(R.id.dash_points_value);
					TextView games = (TextView) findViewById(R.id.gamesView);
					TextView wins = (TextView) findViewById(R.id.winsView);

					rank.setText(p.ranking);
					tokens.setText(formatNumber(p.gold_tokens));
					points.setText(formatNumber(p.points));
					games.setText(string(R.string.games_dash, p.games_played));
					wins.setText(string(R.string.wins_dash, p.games_won));

					if (Persistant.gameWeeks != null)
						updateGameWeeks(Persistant.gameWeeks);
				}
			});

			setupButtons();
			List<PopoutSummaryItem> popupItems = new ArrayList<PopoutSummaryItem>();

			// Only the week whose week_id equals the profile's game_week is used, and only its
			// archive entries for the first unlocked league. The loop stops at that week.
			for (GameWeek week : Persistant.gameWeeks) {
				if (week.week_id == Persistant.profile.game_week) {
					for (GameWeek.Archive archive : week.archive) {
						if (archive.league == Persistant.profile.unlocked_leagues[0]) {
							// Type 0 is labelled with the all string, type 1 with the locale name
							// for attribute, and type 2 with the team name. Other types add no
							// row.
							if (archive.type == 0)
								popupItems.add(new PopoutSummaryItem(
										string(R.string.all), archive.rank));
							else if (archive.type == 1)
								popupItems
										.add(new PopoutSummaryItem(
												Facade.localeLookupTable
														.get(archive.attribute).name,
												archive.rank));
							else if (archive.type == 2) {
								// A failed team lookup skips only that entry, not the whole menu.
								try {
									popupItems
											.add(new PopoutSummaryItem(
													Facade.teamLookupTable
															.get(archive.attribute).name,
													archive.rank));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					break;
				}
			}

			leagueScoresDropdown = new DropdownMenu<PopoutSummaryItem>(context,
					popupItems.toArray(new PopoutSummaryItem[0]),
					R.layout.league_menu_component_layout,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
				public void onClick(View v) {

				}

				// Each row is inflated fresh with no view reuse, and it shows the label and the
				// rank as text.
				public View getView(int position, View convertView,
						ViewGroup parent) {
					PopoutSummaryItem item = getItem(position);
					View view = LayoutInflater.from(getContext()).inflate(
							R.layout.league_menu_component_layout, null);

					TextView label = (TextView) view
							.findViewById(R.id.league_men_comp_label);
					TextView score = (TextView) view
							.findViewById(R.id.store_real_name_label);

					label.setText(item.text);
					score.setText(Integer.toString(item.rank));

					label.setTypeface(TypefaceManager.get().get("agenda-light"));
					score.setTypeface(TypefaceManager.get().get("agenda-bold"));
					return view;
				}
			};

			// Closing the menu records the dismissal and puts the league button back to its closed
			// colours.
			leagueScoresDropdown.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					leagueScoresDropdown.dismissed();
					setLeagueOverviewState(false);
				}

			});

			leagueScoresDropdown.setBackgroundDrawable(new ColorDrawable(
					context.getResources().getColor(R.color.seperator_grey)));
		} else {
			// Pull path: one callback handles the game-weeks response, and the next redraws with
			// refresh(false) once the request finishes. Failures leave the screen as it is.
			HttpRequest request = RequestManager.get("game-weeks").get()
					.async();
			request.callback(new GameweekCallback());

			request.callback(new APICallback() {
				@Override
				public void finished(String json) {
					refresh(false);
				}

				@Override
				public void exception(Exception e) {
				}

				@Override
				public void error(int opcode, boolean fatal) {
				}
			});

			try {
				request.execute();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	private void updateGameWeeks(GameWeek[] weeks) {
		ListView list = (ListView) this.view
				.findViewById(R.id.dashboard_week_summary);
		list.setDivider(null);
		list.setAdapter(new GameWeekListAdapter(this.context, weeks));
		list.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.abc_fade_in));
	}

	/**
	 * true gives the open look (white icon and text on blue); false gives the closed look (black
	 * on white).
	 */
	private void setLeagueOverviewState(boolean active) {
		ImageView dropdownImage = (ImageView) findViewById(R.id.leagueMenuIcon);
		Button leagueButton = (Button) findViewById(R.id.leagueButton);
		LinearLayout leagueLayout = (LinearLayout) findViewById(R.id.leagueLayout);

		dropdownImage
				.setImageResource(active ? R.drawable.open_menu_icon_white_small
						: R.drawable.open_menu_icon_black_small);

		leagueButton.setTextColor(context.getResources().getColor(
				active ? R.color.white : R.color.black));
		leagueLayout.setBackgroundColor(context.getResources().getColor(
				active ? R.color.login_blue : R.color.white));
	}

	/**
	 * Looks inside the dashboard view, which setup assigns, so it needs setup to have run.
	 */
	public View findViewById(int id) {
		return view.findViewById(id);
	}

	private void setupButtons() {
		final Button league = (Button) findViewById(R.id.leagueButton);
		TextView textView = (TextView) findViewById(R.id.leagueScore);

		// Shows the rank of the first archive entry of the first cached game week, whichever week
		// is current.
		textView.setText(Integer
				.toString(Persistant.gameWeeks[0].archive[0].rank));
		league.setText(Facade.leagueLookupTable
				.get(Persistant.profile.unlocked_leagues[0]).friendly_name);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leagueScoresDropdown != null) {
					// When recentlyDismissed reports true, the tap only logs and the menu stays
					// closed.
					if (!leagueScoresDropdown.recentlyDismissed()) {
						setLeagueOverviewState(true);
						LinearLayout menuParent = (LinearLayout) findViewById(R.id.menuParent);
						leagueScoresDropdown.setWidth(menuParent.getWidth());
						// The menu width matches menuParent, and the x offset is -(width - x) / 3
						// + 26. For example, width 600 and x 30 give -190 + 26 = -164 pixels; the
						// y offset is 2.
						leagueScoresDropdown.showAsDropDown(league, (int) (0 - (menuParent
								.getWidth() - menuParent.getX())) / 3 + 26, 2);

						FlurryAgent.logEvent("Dropdown summary pressed");
					} else {
						FlurryAgent.logEvent("Dropdown summary dismissed");
					}
				}
			}
		};

		// The listener is set on both the button and its parent row, so a tap on either one opens
		// the menu.
		LinearLayout parent = (LinearLayout) league.getParent();
		parent.setOnClickListener(listener);
		league.setOnClickListener(listener);
	}

	/**
	 * Below 1000 the number is written as is, negatives included. Examples: 25000 becomes 25.0 and
	 * prints as 25k, and 12345 becomes 12.345 and prints as 12.3k.
	 */
	public static String formatNumber(int rep) {
		if (rep < 1000)
			return new StringBuilder().append(rep).toString();

		if (rep < 10000) {
			return normalFormatter.format(rep);
		}

		double value = rep / 1000d;
		return kFormatter.format(value);
	}

	@Override
	public void cleanUp() {
		
	}
}
