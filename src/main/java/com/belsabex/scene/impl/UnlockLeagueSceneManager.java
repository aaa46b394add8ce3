/*
 * Shows the user's profile summary and, below it, the leagues that can be unlocked, grouped by the
 * entries of Facade.sortedLeaguesTable. setup sets fonts and header labels from Persistant.profile
 * and builds the grouped list. refresh repeats the label and list work on the view's thread, with
 * a fade. One drawable cache is passed to every adapter created here, so drawables outlive a
 * refresh and only cleanUp drops them.
 */
package com.belsabex.scene.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.model.SortedLeagues;
import com.belsabex.internal.Persistant;
import com.belsabex.scene.SceneManager;
import com.belsabex.scene.unlock.UnlockLeagueGroup;
import com.belsabex.scene.unlock.UnlockLeagueListAdapter;
import com.belsabex.util.TypefaceManager;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class UnlockLeagueSceneManager extends SceneManager {

	private Context context;
	private View view;
	/**
	 * Keyed by int and shared by each UnlockLeagueListAdapter created here, so a rebuilt list can
	 * reuse drawables stored by the one before it.
	 */
	private SparseArray<Drawable> drawableCache = new SparseArray<Drawable>();

	@Override
	public void setup(Context context, View view) {
		this.view = view;
		this.context = context;
		TypefaceManager.get().set(view, "agenda-bold", R.id.unlock_league_display_name, R.id.unlock_gold_tokens, R.id.unlock_rank_label,
				R.id.unlock_league_cost);
		TypefaceManager.get().set(view, "agenda-med", R.id.unlocked_leagues_games_wins, R.id.unlock_league_join_label, R.id.unlock_ranking_label,
				R.id.unlock_gold_tokens_label);
		TextView displayName = (TextView) view.findViewById(R.id.unlock_league_display_name);
		TextView gamesWins = (TextView) view.findViewById(R.id.unlocked_leagues_games_wins);
		displayName.setText(Persistant.profile.username);
		gamesWins.setText(String.format(context.getResources().getString(R.string.games_wins, Persistant.profile.games_played, Persistant.profile.games_won)));
		TextView rankingLabel = (TextView) view.findViewById(R.id.unlock_rank_label);
		rankingLabel.setText(Persistant.profile.ranking);
		TextView pointsLabel = (TextView) view.findViewById(R.id.unlock_league_cost);
		// Points and tokens use the default locale's number grouping, so 12345 may show as 12,345.
		pointsLabel.setText(NumberFormat.getInstance().format(Persistant.profile.points));
		TextView tokensLabel = (TextView) view.findViewById(R.id.unlock_gold_tokens);
		tokensLabel.setText(NumberFormat.getInstance().format(Persistant.profile.gold_tokens));
		RelativeLayout colourLayout = (RelativeLayout) view.findViewById(R.id.unlock_league_colour_layer);
		colourLayout.setBackgroundColor(Persistant.team_colour);
		// One group per map entry, in the map's iteration order: the key is passed as the group
		// id, and the value supplies the name and leagues. The array is sized from size() and
		// filled by index, so the map must not change during the loop.
		Map<Integer, SortedLeagues> countryLeagues = Facade.sortedLeaguesTable;
		Set<Entry<Integer, SortedLeagues>> leagues = countryLeagues.entrySet();
		Iterator<Entry<Integer, SortedLeagues>> iterator = leagues.iterator();
		UnlockLeagueGroup[] model = new UnlockLeagueGroup[countryLeagues.size()];
		int index = 0;
		while (iterator.hasNext()) {
			Entry<Integer, SortedLeagues> league = iterator.next();
			model[index++] = new UnlockLeagueGroup(league.getValue().name, league.getKey(), league.getValue().leagues);
		}
		ListView list = (ListView) view.findViewById(R.id.unlock_leagues_list);
		list.setDivider(null);
		list.setAdapter(new UnlockLeagueListAdapter(context, model, drawableCache));
	}

	@Override
	public void refresh() {
		view.post(new Runnable() {

			@Override
			public void run() {
				TextView rankingLabel = (TextView) view.findViewById(R.id.unlock_rank_label);
				rankingLabel.setText(Persistant.profile.ranking);
				TextView pointsLabel = (TextView) view.findViewById(R.id.unlock_league_cost);
				pointsLabel.setText(NumberFormat.getInstance().format(Persistant.profile.points));
				TextView tokensLabel = (TextView) view.findViewById(R.id.unlock_gold_tokens);
				tokensLabel.setText(NumberFormat.getInstance().format(Persistant.profile.gold_tokens));
				Map<Integer, SortedLeagues> countryLeagues = Facade.sortedLeaguesTable;
				Set<Entry<Integer, SortedLeagues>> leagues = countryLeagues.entrySet();
				Iterator<Entry<Integer, SortedLeagues>> iterator = leagues.iterator();
				final UnlockLeagueGroup[] model = new UnlockLeagueGroup[countryLeagues.size()];
				int index = 0;
				while (iterator.hasNext()) {
					Entry<Integer, SortedLeagues> league = iterator.next();
					model[index++] = new UnlockLeagueGroup(league.getValue().name, league.getKey(), league.getValue().leagues);
				}
				final ListView list = (ListView) view.findViewById(R.id.unlock_leagues_list);
				// The list starts fading out at once, and the new adapter is set 350 ms later
				// together with a fade in, so the swap comes after the fade-out has begun.
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.abc_fade_out);
				list.startAnimation(anim);
				list.postDelayed(new Runnable() {

					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						list.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_fade_in));
						list.setAdapter(new UnlockLeagueListAdapter(context, model, drawableCache));
					}
				}, 350);
			}
		});
	}

	@Override
	public void cleanUp() {
		// Empties the shared drawable cache, so any adapter built later starts with nothing
		// stored.
		drawableCache.clear();
	}

	@Override
	public String getSceneName() {
		return string(R.string.unlock_league_title);
	}

}
