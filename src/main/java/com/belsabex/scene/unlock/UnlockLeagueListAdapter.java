/*
 * Builds the unlock screen list: each row is a region label followed by one entry per league with
 * its header image, name and cost. A league whose id is in the profile's unlocked list is shown as
 * open with no cost. A locked league opens an UnlockLeagueDialog when its fade layer or join box
 * is tapped. Header drawables go through a cache passed in by the caller and keyed by league id.
 */
package com.belsabex.scene.unlock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsabex.R;
import com.belsabex.api.model.League;
import com.belsabex.component.swipe.UnlockedLeague;
import com.belsabex.internal.Persistant;
import com.belsabex.util.TypefaceManager;

import java.util.Arrays;
import java.util.Locale;

/** Provides a layout for the unlock scene */
public class UnlockLeagueListAdapter extends ArrayAdapter<UnlockLeagueGroup> {

	/**
	 * Drawables keyed by league id; because the caller supplies the map, entries outlive this
	 * adapter.
	 */
	private SparseArray<Drawable> cache;
	/**
	 * Sorted copy of the unlocked ids taken at construction. Leagues unlocked later show as locked
	 * until a new adapter is built.
	 */
	private int[] unlockedLeagues;

	public UnlockLeagueListAdapter(final Context context, final UnlockLeagueGroup[] groups, final SparseArray<Drawable> cache) {
		super(context, 0, groups);
		this.cache = cache;
		// The array is cloned before sorting, so the profile's own array keeps its order.
		unlockedLeagues = Persistant.profile.unlocked_leagues.clone();
		Arrays.sort(unlockedLeagues);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final UnlockLeagueGroup group = getItem(position);
		final LayoutInflater inflater = LayoutInflater.from(getContext());

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.unlock_league_country_view, parent, false);

			TypefaceManager.get().set(convertView, "agenda-med", R.id.unlock_country_label);
		}

		final LinearLayout leagues_layout = (LinearLayout) convertView.findViewById(R.id.unlock_leagues_league_view);
		// A recycled row still holds the previous region's league entries, so they are removed
		// before rebuilding.
		leagues_layout.removeAllViews();

		final TextView region_name = (TextView) convertView.findViewById(R.id.unlock_country_label);
		region_name.setText(group.region);

		for (final League league : group.leagues) {
			// binarySearch needs the sorted array and returns a negative value when the id is
			// absent, so any index of 0 or more means unlocked.
			final boolean isUnlocked = Arrays.binarySearch(unlockedLeagues, league.id) > -1;

			// Unlock Layout
			final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.unlock_league_entry, leagues_layout, false);
			final RelativeLayout background = (RelativeLayout) view.findViewById(R.id.unlock_league_background);
			TypefaceManager.get().set(view, "agenda-bold", R.id.unlock_league_entry_league_name, R.id.unlock_league_cost);
			TypefaceManager.get().set(view, "agenda-light", R.id.unlock_league_entry_status, R.id.unlock_league_join_label);
			final View unlockBox = view.findViewById(R.id.unlock_league_join_view);

			final TextView leagueName = (TextView) view.findViewById(R.id.unlock_league_entry_league_name);

			final TextView costLabel = (TextView) view.findViewById(R.id.unlock_league_cost);
			costLabel.setText(Integer.toString(league.cost));
			// For an unlocked league the cost is GONE rather than invisible, so it takes no space.
			costLabel.setVisibility(isUnlocked ? View.GONE : View.VISIBLE);

			final View fadeLayout = view.findViewById(R.id.unlock_league_fade_layer);

			// An unlocked entry loses the fade tint and lock icon and gets no click listeners, so
			// tapping it opens no dialog.
			if (isUnlocked) {
				final TextView lockedLabel = (TextView) view.findViewById(R.id.unlock_league_join_label);
				final TextView statusLabel = (TextView) view.findViewById(R.id.unlock_league_entry_status);

				fadeLayout.setBackgroundColor(Color.TRANSPARENT);
				lockedLabel.setText(R.string.open);
				lockedLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				statusLabel.setText(R.string.unlocked_norm);
			} else {
				fadeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						new UnlockLeagueDialog(getContext(), league).show();
					}
				});
				unlockBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						new UnlockLeagueDialog(getContext(), league).show();
					}
				});
			}

			// A temporary UnlockedLeague with -1 as its second argument is built only to get this
			// league's header drawable resource.
			final int header_id = new UnlockedLeague(league.id, -1).getHeader();

			// On a cache miss the resource drawable is used, and either way the result is stored
			// back under the league id below.
			Drawable img = cache.get(league.id, getContext().getResources().getDrawable(header_id));
			background.setBackground(img);
			leagueName.setText(league.friendly_name.toUpperCase(Locale.getDefault()));

			leagues_layout.addView(view);
			cache.put(league.id, img);
		}

		return convertView;
	}
}
