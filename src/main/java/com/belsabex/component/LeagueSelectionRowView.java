/*
 * Builds one country row of the league setup screen: the country name in upper case, then a tile
 * for each league whose competition is 0, each with its nickname and header image. Every tile and
 * its background carry the league id as a tag and share the given click listener. Each tile is
 * also put in leagueViews under that id, and leagueCount counts the tiles added.
 */
package com.belsabex.component;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsabex.R;
import com.belsabex.api.model.League;
import com.belsabex.api.model.SortedLeagues;
import com.belsabex.component.swipe.UnlockedLeague;
import com.belsabex.util.TypefaceManager;

import java.util.Locale;

public class LeagueSelectionRowView {
    /**
     * Stays 0 when no league in the group has competition 0.
     */
    public int leagueCount = 0;
    private final View view;

    public LeagueSelectionRowView(Context context, ViewGroup inner, LayoutInflater inflater, SortedLeagues sortedLeagues, SparseArray<View> leagueViews, View.OnClickListener callback) {
        view = inflater.inflate(R.layout.setup_league_country_view, inner, false);
        TypefaceManager.get().set(view, "agenda-light", R.id.setup_league_country_name);
        ((TextView) view.findViewById(R.id.setup_league_country_name)).setText(sortedLeagues.name.toUpperCase(Locale.getDefault()));
        ViewGroup leagueTiles = (ViewGroup) view.findViewById(R.id.setup_league_dyn_leagues);
        for (League l : sortedLeagues.leagues) {
            // Leagues with any other competition value get no tile.
            if (l.competition == 0) {
                View parent = inflater.inflate(R.layout.setup_league_selection_view, leagueTiles, false);
                View background = parent.findViewById(R.id.setup_league_background);
                TextView name = (TextView) parent.findViewById(R.id.setup_league_nickname);
                TypefaceManager.get().set(parent, "agenda-bold", R.id.setup_league_nickname);
                name.setText(l.friendly_name.toUpperCase(Locale.getDefault()));
                // Built only to get the header background for this league id.
                UnlockedLeague unlockedLeague = new UnlockedLeague(context, l.id, 21);


                background.setBackgroundResource(unlockedLeague.getHeader());
                // Tagging both the tile and its background lets the shared listener read the
                // league id from whichever view was clicked.
                parent.setTag(l.id);
                parent.findViewById(R.id.setup_league_background).setTag(l.id);
                parent.findViewById(R.id.setup_league_background).setOnClickListener(callback);
                parent.setOnClickListener(callback);
                // A repeated league id replaces the earlier entry in leagueViews, though both
                // tiles are still added.
                leagueViews.put(l.id, parent);
                leagueTiles.addView(parent);
                leagueCount++;
            }
        }
    }

    public View get() {
        return view;
    }
}
