/*
 * Builds one swipeable page for a single player: onCreateView looks up the player's team by
 * team_id in Facade.teamLookupTable, paints that team's shirt back behind the page, and shows the
 * player's name and jersey number in white in the bold typeface.
 */
package com.belsabex.component.swipe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.model.Player;
import com.belsabex.api.model.Team;
import com.belsabex.util.TypefaceManager;

public class ComplicatedPredictionPlayerFragment extends Fragment {

    /** The player represented by this {@link android.support.v4.app.Fragment} */
    private final Player player;

    /**
     * Construct a new {@link android.support.v4.app.Fragment} for the given {@link com.belsabex.api.model.Player}
     * @param player the Player for which the fragment is to be constructed
     */
    public ComplicatedPredictionPlayerFragment(final Player player) {
        this.player = player;
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Team team = Facade.teamLookupTable.get(player.team_id);
        View view = inflater.inflate(R.layout.comp_player_swiper, container, false);

        View shirt = view.findViewById(R.id.prediction_comp_player_swiper_view);
        shirt.setBackground(team.shirtBack(inflater.getContext()));

        TextView playerName = (TextView) view.findViewById(R.id.comp_players_swiper_player_name);
        TextView jerseyNumber = (TextView) view.findViewById(R.id.comp_player_swiper_jersey_num);

        // Applies the typeface to both text views by id in one call.
        TypefaceManager.get().set(view, "agenda-bold", R.id.comp_player_swiper_jersey_num,
                R.id.comp_players_swiper_player_name);

        // Prefers known_name and falls back to last_name only when known_name is null; an empty
        // known_name is still shown as is.
        playerName.setText(player.known_name == null ? player.last_name : player.known_name);
        jerseyNumber.setTextColor(inflater.getContext().getResources().getColor(R.color.white));

        // Converted to a String because setText(int) would treat the number as a string resource
        // id.
        jerseyNumber.setText(Integer.toString(player.jersey_num));

        return view;
    }
}
