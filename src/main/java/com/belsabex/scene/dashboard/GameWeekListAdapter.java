/*
 * Binds each game week to a summary row showing points, games played and the rank in the first
 * unlocked league, and lets one row at a time expand into a per-leaderboard rank list. The
 * expanded flags, indexed by list position, are the state shared by getView and toggle: getView
 * replays the stored flag on each bind, and the expand button flips it and calls
 * notifyDataSetChanged so the visible rows rebind.
 */
package com.belsabex.scene.dashboard;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belsabex.OverviewActivity;
import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.model.GameWeek;
import com.belsabex.internal.Persistant;
import com.belsabex.util.TypefaceManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class GameWeekListAdapter extends ArrayAdapter<GameWeek> {

	/**
	 * One flag per list position, sized once from the constructor's array; at most one is ever
	 * true.
	 */
	private boolean[] expanded;

	public GameWeekListAdapter(Context context, GameWeek[] weeks) {
		super(context, 0, weeks);
		expanded = new boolean[weeks.length];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GameWeek week = getItem(position);
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		// Fonts and quick-button listeners do not depend on the position, so they are set once,
		// when a fresh row is inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dashboard_week_summary, parent, false);
			// Set fonts
			TypefaceManager.get().set(convertView, "agenda-light", R.id.titleView);
			TypefaceManager.get().set(convertView, "agenda-med", R.id.expandLeagueButton, R.id.weekGames);
			TypefaceManager.get().set(convertView, "agenda-bold", R.id.weekPoints, R.id.weekRank);
			Typeface typeface = TypefaceManager.get().get("agenda-light");
			final View quickButtons = convertView.findViewById(R.id.dashboard_quick);
			Button make = (Button) quickButtons.findViewById(R.id.dashboard_quick_button_make);
			make.setTypeface(typeface);
			Button create = (Button) quickButtons.findViewById(R.id.dashboard_quick_button_create);
			create.setTypeface(typeface);
			make.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Dashboard Make Prediction used");
					OverviewActivity.get().setViewLayout(R.layout.predicition_first);
				}
			});
			create.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("Dashboard Create Leaderboard used");
					OverviewActivity.get().setViewLayout(R.layout.leaderboard_create);
				}
			});
		}
		// Quick buttons appear only on the first row; visibility is set on every bind because a
		// recycled view may come from position 0.
		final View quickButtons = convertView.findViewById(R.id.dashboard_quick);
		quickButtons.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		final View itemView = convertView;
		// Replays the stored flag for this position; passing false never clears the flags of other
		// positions.
		toggle(itemView, week, inflater, position, expanded[position]);
		TextView weekRank = (TextView) convertView.findViewById(R.id.weekRank);
		Button button = (Button) convertView.findViewById(R.id.expandLeagueButton);
		int firstUnlockedLeague = Persistant.profile.unlocked_leagues[0];
		// A recycled view may still show another week's rank, so it is cleared before the search.
		weekRank.setText(null);
		weekRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// A type 3 archive passes the outer test but never the inner one, so only a type 0 archive
		// of the first unlocked league sets the rank, and the first match wins.
		for (GameWeek.Archive archive : week.archive) {
			if (archive.type == 3 || archive.league == firstUnlockedLeague) {
				if (archive.type == 0) {
					button.setText(getContext().getString(R.string.x_rank_normal, Facade.leagueLookupTable.get(firstUnlockedLeague).friendly_name));
					weekRank.setText(NumberFormat.getInstance().format(archive.rank));
					weekRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, archive.getArrowIcon(), 0);
					break;
				}
			}
		}
		// Replaced on every bind so the listener captures this call's position, week and view
		// rather than those of a recycled row.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("GameWeek Summary expand used");
				// Flips only this position; expanding it also clears every other flag, and the
				// rebind collapses the rows whose flag was cleared.
				toggle(itemView, week, inflater, position, !expanded[position]);
				notifyDataSetChanged();
			}
		});
		ImageButton myPredictionsButton = (ImageButton) convertView.findViewById(R.id.action_bar_menu_button);
		myPredictionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("My predictions week view used");
				OverviewActivity.get().setViewLayout(R.layout.my_predictions_layout, week.week_id);
			}
		});
		TextView title = (TextView) convertView.findViewById(R.id.titleView);
		TextView weekGames = (TextView) convertView.findViewById(R.id.weekGames);
		TextView weekPoints = (TextView) convertView.findViewById(R.id.weekPoints);
		weekPoints.setText(Integer.toString(week.points_gained));
		// A count of 1 gives x_game, 3 gives x_games, and 0 or a negative count gives no_games.
		if (week.games_played > 0) {
			weekGames.setText(getContext().getString(week.games_played > 1 ? R.string.x_games : R.string.x_game, week.games_played));
		} else {
			weekGames.setText(R.string.no_games);
		}
		title.setText(getContext().getString(R.string.game_week_x_cap, week.week_id));
		return convertView;
	}

	/**
	 * Stores the flag for pos and rebuilds this row's rank list to match; other rows show cleared
	 * flags only once they are rebound.
	 */
	private final void toggle(View convertView, GameWeek week, LayoutInflater inflater, int pos, boolean value) {
		LinearLayout extraLayout = (LinearLayout) convertView.findViewById(R.id.extraLayout);
		LinearLayout dynamic = (LinearLayout) convertView.findViewById(R.id.dynamicRankLayout);
		// Expanding clears every flag first: with position 0 expanded, expanding position 2 leaves
		// only expanded[2] true.
		if (value) {
			for (int i = 0; i < expanded.length; i++) {
				expanded[i] = false;
			}
		}
		expanded[pos] = value;
		extraLayout.setVisibility(expanded[pos] ? View.VISIBLE : View.GONE);
		if (extraLayout.getVisibility() == View.VISIBLE) {
			// Same filter as in getView: custom leaderboards (type 3) plus any archive of the
			// first unlocked league.
			List<GameWeek.Archive> archives = new ArrayList<GameWeek.Archive>();
			int firstUnlockedLeague = Persistant.profile.unlocked_leagues[0];
			for (GameWeek.Archive archive : week.archive) {
				if (archive.type == 3 || archive.league == firstUnlockedLeague) {
					archives.add(archive);
				}
			}
			// Clearing before adding keeps repeated binds of a recycled row from stacking
			// duplicate rank entries.
			dynamic.removeAllViews();
			for (GameWeek.Archive archive : archives) {
				View dynamicContent = inflater.inflate(R.layout.dashboard_week_sum_expanded, dynamic, false);
				TextView leagueName = (TextView) dynamicContent.findViewById(R.id.leagueName);
				leagueName.setTypeface(TypefaceManager.get().get("agenda-light"));
				String chosenName = null;
				// Type 0 shows the all string, 1 a locale name and 2 a team name looked up by
				// attribute; any other non-3 type sets a null text.
				if (archive.type != 3) {
					if (archive.type == 0) {
						chosenName = getContext().getString(R.string.all);
					} else if (archive.type == 1) {
						chosenName = Facade.localeLookupTable.get(archive.attribute).name;
					} else if (archive.type == 2) {
						chosenName = Facade.teamLookupTable.get(archive.attribute).name;
					}
					leagueName.setText(chosenName);
				} else {
					leagueName.setText(Facade.customLeaderboardLookup.get(archive.attribute).name);
				}
				TextView leagueScoreLabel = (TextView) dynamicContent.findViewById(R.id.store_gold_tokens_label);
				leagueScoreLabel.setTypeface(TypefaceManager.get().get("agenda-bold"));
				leagueScoreLabel.setText(Integer.toString(archive.rank));
				// arrow_type 2 shows the down icon, 1 the up icon, and any other value the
				// same-rank icon.
				leagueScoreLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, archive.arrow_type == 2 ? R.drawable.rank_down_icon
						: (archive.arrow_type == 1 ? R.drawable.rank_up_icon : R.drawable.rank_same_icon), 0);
				dynamic.addView(dynamicContent);
			}
		} else {
			dynamic.removeAllViews();
		}
	}

}
