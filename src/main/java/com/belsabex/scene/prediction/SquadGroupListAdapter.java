/*
 * Renders one list row per squad position group: a header with the position and its multiplier,
 * then the group's players dealt alternately into two columns as tappable labels. Goal counts come
 * from the shared prediction manager, and a tap on a player is passed back to that manager's jump
 * method.
 */
package com.belsabex.scene.prediction;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsabex.R;
import com.belsabex.api.model.Player;
import com.belsabex.scene.impl.ComplicatedPredictionManager;
import com.belsabex.util.TypefaceManager;

/**
 * Adapts squad groups information for the squad viewing tabs.
 *
 */
public class SquadGroupListAdapter extends ArrayAdapter<SquadPositionGroup> {

	/**
	 * Supplies per-player goal counts and receives the player tapped in any row.
	 */
	private final ComplicatedPredictionManager manager;
	public SquadGroupListAdapter(final Context context, final SquadPositionGroup[] groups, final ComplicatedPredictionManager manager) {
		// Resource id 0 is passed because getView inflates its own row layout instead of using the
		// default ArrayAdapter view.
		super(context, 0, groups);
		this.manager = manager;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final SquadPositionGroup group = getItem(position);

		// A recycled row keeps its inflated layout, so only the fill steps below are redone.
		if (convertView == null) {
			final LayoutInflater inflater = LayoutInflater.from(getContext());

			convertView = inflater.inflate(R.layout.squad_tab_list_view, parent, false);
		}

		final TextView header_label = (TextView) convertView.findViewById(R.id.squad_section_header);
		header_label.setTypeface(TypefaceManager.get().get("agenda-med"));
		// For position "DEF" with multiplier 2 the header reads "DEF 2x MULTIPLIER".
		header_label.setText(group.position + " " + group.multiplier + "x MULTIPLIER");

		final ViewGroup column1 = (ViewGroup) convertView.findViewById(R.id.column_1);
		final ViewGroup column2 = (ViewGroup) convertView.findViewById(R.id.column_2);

		// A recycled row still holds the previous group's player labels, so both columns are
		// emptied before refilling.
		column1.removeAllViews();
		column2.removeAllViews();

		final Typeface normal = TypefaceManager.get().get("agenda-med");
		final Typeface bolded = TypefaceManager.get().get("agenda-bold");
		int coln_ix = 0;

		// 5.5 sp is converted to pixels once per row and then applied with COMPLEX_UNIT_PX, so
		// each label follows the user's font scale without converting again.
		final float myTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				5.5F, getContext().getResources().getDisplayMetrics());

		for (final Player p : group.players()) {

			final TextView text_view = new TextView(getContext());
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			final int goals = manager.getGoalsForPlayer(p);
			// These margins are raw pixels, not dp.
			params.setMargins(0, 12, 0, 12);

			text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, myTextSize);
			// Players with at least one goal are bolded, tinted and show the count, e.g. a player
			// with 3 goals reads "Name - 3".
			if (goals > 0) {

				text_view.setText(p.displayName() + " - " + goals);
				text_view.setTextColor(getContext().getResources().getColor(R.color.ff_theme_dim));
				text_view.setTypeface(bolded);

			} else {
				text_view.setTypeface(normal);
				text_view.setText(p.displayName());
			}

			text_view.setLayoutParams(params);

			text_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					manager.jump(p);
				}
			});

			// Players alternate columns: the first, third and fifth go to column 1 and the second
			// and fourth to column 2, so column 1 gets one extra when the count is odd.
			if (coln_ix == 0) {
				column1.addView(text_view);
				coln_ix = 1;
			} else {
				column2.addView(text_view);
				coln_ix = 0;
			}
		}

		return convertView;
	}

}
