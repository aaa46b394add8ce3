/*
 * Feeds a ListView from a Leaderboard whose entries arrive in pages. Rows whose page is not loaded
 * yet show a spinner and trigger a request that is handed this adapter. Loaded rows show the rank
 * with an English ordinal suffix, the username and formatted points, and the signed-in user's own
 * row gets a highlight color.
 */
package com.belsabex.scene.leaderboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsabex.R;
import com.belsabex.api.leaderboard.Leaderboard;
import com.belsabex.api.leaderboard.LeaderboardEntry;
import com.belsabex.internal.Persistant;
import com.belsabex.util.TypefaceManager;

import java.text.NumberFormat;

public class LeaderboardListAdapter extends BaseAdapter {
	private final Leaderboard leaderboard;
	private final Context context;	
	
	public LeaderboardListAdapter(Context context, Leaderboard leaderboard) {
		this.leaderboard = leaderboard;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// Counts from the board's metadata rather than from the loaded entries list, so rows exist
		// for ranks whose page has not arrived yet, and getView shows a spinner for them.
		return leaderboard.metadata.entries;
	}

	@Override
	public LeaderboardEntry getItem(int position) {
		return leaderboard.entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.leaderboard_entry, parent, false);
			// Fonts are set only when a row is first inflated, since a recycled view keeps them.
			TypefaceManager.get().set(convertView, "agenda-med", R.id.leaderboard_rank, R.id.leaderboard_display_name, R.id.leaderboard_points);
		}
				
		// Ranks are one-based while list positions start at zero, so position 0 is rank 1.
		final int rank = position + 1;
		final TextView rankView = (TextView) convertView.findViewById(R.id.leaderboard_rank);
		final TextView displayView = (TextView) convertView.findViewById(R.id.leaderboard_display_name);
		final TextView pointsView = (TextView) convertView.findViewById(R.id.leaderboard_points);
		final ProgressBar progressIndicator = (ProgressBar) convertView.findViewById(R.id.leaderboard_progress_indicator);
		
		final boolean hasPage = leaderboard.hasPage(rank);
		if (!hasPage) {			
			progressIndicator.setVisibility(View.VISIBLE);			
			rankView.setVisibility(View.GONE);
			displayView.setVisibility(View.GONE);
			pointsView.setVisibility(View.GONE);			
			
			// Backgrounds are set to white here because a recycled row view may still carry the
			// highlight of the user's own row.
			final int whiteColor = context.getResources().getColor(R.color.white);
			convertView.setBackgroundColor(whiteColor);
			rankView.setBackgroundColor(whiteColor);
			pointsView.setBackgroundColor(whiteColor);			
			
			// Asks for a rank five beyond the missing one and hands this adapter to the request.
			leaderboard.request(rank + 5, this);			
		} else {
			progressIndicator.setVisibility(View.GONE);			
			rankView.setVisibility(View.VISIBLE);
			displayView.setVisibility(View.VISIBLE);
			pointsView.setVisibility(View.VISIBLE);
			
			final LeaderboardEntry entry = getItem(rank);
			if (entry != null) {
				rankView.setText(NumberFormat.getInstance().format(entry.rank) + ordinal(entry.rank));
				displayView.setText(entry.username);
				pointsView.setText(context.getString(R.string.x_pts, NumberFormat.getInstance().format(entry.points)));
				
				// A row whose user_id matches the stored token pair's uid is highlighted, and any
				// other loaded row is reset to white.
				final int bkgColor = context.getResources().getColor(entry.user_id == Persistant.tokenPair.uid() ? R.color.leaderboard_your_rank : R.color.white);
				convertView.setBackgroundColor(bkgColor);
				rankView.setBackgroundColor(bkgColor);
				pointsView.setBackgroundColor(bkgColor);				
			}
		}		
		
		return convertView;
	}
    
    /**
     * Indexed by the last decimal digit: 1, 2 and 3 take st, nd and rd, and every other digit
     * takes th.
     */
    private static final String suffixes[] = { "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th" };
	private static String ordinal(final int i) {
	    // Remainders 11 to 13 override the last-digit rule, so 12 gives 12th and 112 gives 112th,
	    // while 22 reaches suffixes[2] and gives 22nd.
	    switch (i % 100) {
	    case 11:
	    case 12:
	    case 13:
	        return "th";
	    default:
	        return suffixes[i % 10];

	    }
	}	
}
