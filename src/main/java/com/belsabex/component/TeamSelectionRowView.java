/*
 * Inflates one row of the team setup grid showing one or two teams from the given array, each with
 * its shirt and name. Each team's cell container is tagged with the team id and stored in the
 * caller's SparseArray under that id. The shared listener is attached to both containers, so the
 * caller can read the tag on a click and later find a team's cell by its id. get() returns the row
 * for the caller to add to inner.
 */
package com.belsabex.component;

import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsabex.R;
import com.belsabex.api.model.Team;
import com.belsabex.util.TypefaceManager;

public class TeamSelectionRowView {
	private final View view;
	
	public TeamSelectionRowView(Team[] teams, SparseArray<View> views, View.OnClickListener listener, LayoutInflater inflater, Resources resources, ViewGroup inner){
		View view = inflater.inflate(R.layout.setup_team_row, inner, false);
		TypefaceManager.get().set(view, "agenda-med",  R.id.setup_team_row_team_1_name, R.id.setup_team_row_team_2_name);
		
		View team1 = view.findViewById(R.id.setup_team_row_team_1);
		View team2 = view.findViewById(R.id.setup_team_row_team_2);
		
		TextView team1Name = (TextView) view.findViewById(R.id.setup_team_row_team_1_name);
		TextView team2Name = (TextView) view.findViewById(R.id.setup_team_row_team_2_name);
				
		
		// teams must hold at least one entry; entries after the second are ignored.
		team1.setBackground(teams[0].shirtFront(inner.getContext()));
		team1Name.setText(teams[0].name);
		team1.setTag(teams[0].id);
		
		// With a single team, the second cell is made INVISIBLE rather than GONE, so it keeps its
		// space in the row. It gets no tag and no entry in views.
		if(teams.length == 1) {
			view.findViewById(R.id.setup_team_2_view).setVisibility(View.INVISIBLE);
		} else {
			team2.setBackground(teams[1].shirtFront(inner.getContext()));
			
			team2.setTag(teams[1].id);
			team2Name.setText(teams[1].name);
			
			view.findViewById(R.id.setup_team_2_view).setTag(teams[1].id);
			views.put(teams[1].id, view.findViewById(R.id.setup_team_2_view));
		}
		
		views.put(teams[0].id, view.findViewById(R.id.setup_team_1_view));
		view.findViewById(R.id.setup_team_1_view).setTag(teams[0].id);
		
		view.findViewById(R.id.setup_team_1_view).setOnClickListener(listener);
		view.findViewById(R.id.setup_team_2_view).setOnClickListener(listener);
		
		this.view = view;

	}
	
	public View get(){
		return view;
	}

}
