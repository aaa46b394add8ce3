/*
 * Drives the detailed score-prediction screen, where the user sets how many goals each player of a
 * match will score. setup reads the game, the starting side, any existing prediction and the
 * dialog from the view's tag, copies existing scorers into per-side maps keyed by player id, and
 * wires an outer two-page team pager plus Players/Squad toggle buttons. Both tabs are inflated
 * once and swapped into one container by refreshState. The Players tab has its own pager of the
 * current side's players, whose selection sets current, while plus and minus edit that player's
 * goals in the current side's map. Confirm from the Squad tab hands both maps to the dialog and
 * restores the overview; Cancel restores it without them.
 */
package com.belsabex.scene.impl;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belsabex.Constants;
import com.belsabex.OverviewActivity;
import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.model.Game;
import com.belsabex.api.model.Player;
import com.belsabex.api.prediction.GamePrediction;
import com.belsabex.api.prediction.PlayerPrediction;
import com.belsabex.component.PredictionDialog;
import com.belsabex.component.ThemedDialog;
import com.belsabex.component.swipe.ComplicatedPredictionPlayerFragment;
import com.belsabex.component.swipe.ComplicatedTeamFragment;
import com.belsabex.scene.SceneManager;
import com.belsabex.scene.prediction.SquadGroupListAdapter;
import com.belsabex.scene.prediction.SquadPositionGroup;
import com.belsabex.util.TypefaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Scene manager for one prediction session; setup must run before any other method, since every
 * handler reads the fields it fills. The multiplier table above gives the points factor per player
 * position, read by index 0 to 4, e.g. a midfielder (position 3) shows 3x.
 */
public class ComplicatedPredictionManager extends SceneManager {

    // points multiplier, indexed by player position
    public static int[] multiplier = new int[] { 1, 1, 5, 3, 2};
    private View view;
    private Game game;
    /**
     * True while the home side is shown; the outer pager rewrites it, and every per-side lookup
     * (pager count, scores, totals, update) reads it at call time.
     */
    private boolean homeTeam;
    /**
     * Working goal predictions per side, keyed by player id; update keeps only players with at
     * least one goal, so the size is the number of predicted scorers.
     */
    private SparseArray<PlayerPrediction> homePredictions = new SparseArray<>();
    private SparseArray<PlayerPrediction> awayPredictions = new SparseArray<>();
    private Context context;
    private GamePrediction predictionOwner;
    /**
     * Player shown in the Players tab; set on side change and by the inner pager's selection, and
     * read by the score methods.
     */
    private Player current;
    /**
     * Index 0 holds the Players tab and index 1 the Squad tab, matching ToggleState ordinals so
     * refreshState can pick by state.ordinal().
     */
    private View[] cachedViews;
    /**
     * Tab last requested through refreshState; the confirm button uses it to choose between going
     * to Squad and finishing.
     */
    private ToggleState state;
    /**
     * Receives both prediction maps in moveBack.
     */
    private PredictionDialog dialog;

    @Override
    public void setup(Context context, View v) {
        this.view = v;
        this.context = context;
        // The tag must be an Object[] of game, home flag (Boolean), existing GamePrediction or
        // null, and PredictionDialog, in that order; any other layout fails here with a cast
        // error.
        Object[] data = (Object[]) v.getTag();
        game = (Game)data[0];
        homeTeam = (boolean)data[1];
        predictionOwner = (GamePrediction)data[2];
        dialog = (PredictionDialog)data[3];
        ViewPager svp = (ViewPager) v.findViewById(R.id.comp_swiper);
        final FragmentActivity act = (FragmentActivity) context;

        if (predictionOwner != null) {
            List<PlayerPrediction> homeScorers = predictionOwner.home_team_prediction.scorers;
            // An exception from any clone stops loading where it happens: it is printed, the
            // remaining scorers are skipped, and if it occurs on the home side no away scorers are
            // loaded at all.
            try {
                for (int i = 0; i < homeScorers.size(); i++) {
                    PlayerPrediction pp = homeScorers.get(i).clone();
                    // Keyed by player_id, so a player listed twice keeps the later entry, since
                    // put replaces.
                    this.homePredictions.put(pp.player_id, pp);
                }

                List<PlayerPrediction> awayScorers = predictionOwner.away_team_prediction.scorers;
                for (int i = 0; i < awayScorers.size(); i++) {
                    PlayerPrediction pp = awayScorers.get(i).clone();
                    this.awayPredictions.put(pp.player_id, pp);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        // Team id of the starting side, used only for the first updateView below.
        final int team = (homeTeam ? game.home_team.id : game.away_team.id);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TypefaceManager.get().set(v, "agenda-bold", R.id.comp_pred_players_but, R.id.comp_pred_squad_but);
        TypefaceManager.get().set(v, "agenda-med", R.id.comp_pred_confirm_but, R.id.comp_pred_cancel_but);
        Button playerBut = (Button) v.findViewById(R.id.comp_pred_players_but);
        playerBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshState(ToggleState.PLAYERS, false);
                FlurryAgent.logEvent("Complex prediction, players pressed");
            }
        });

        Button squadBut = (Button) v.findViewById(R.id.comp_pred_squad_but);
        squadBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshState(ToggleState.SQUAD, false);
                FlurryAgent.logEvent("Complex prediction, squad pressed");
            }
        });

        LinearLayout dynamicView = (LinearLayout) v.findViewById(R.id.comp_pred_dynamic_view);
        // Inflated once against dynamicView without attaching; refreshState adds whichever one the
        // state selects.
        this.cachedViews = new View[] {
            inflater.inflate(R.layout.comp_players_tab_content, dynamicView, false),
            inflater.inflate(R.layout.comp_squad_tab_content, dynamicView, false)
        };
        
        // Outer pager: page 0 is the home team and page 1 the away team, matching the mapping in
        // onPageSelected below.
        svp.setAdapter(new FragmentStatePagerAdapter(act.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return new ComplicatedTeamFragment(i, i == 0 ? game.home_team : game.away_team);
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        svp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Switching side resets current and, through updateView, rebuilds the Squad list
                // and the player pager for the new side and shows the Squad tab.
                homeTeam = position == 0;
                int newTeamId = (homeTeam ? game.home_team.id : game.away_team.id);
                // The players tab restarts on the new side's first player, as its pager does.
                current = Facade.playerTeamLookupTable.get(newTeamId).valueAt(0);
                updateView(newTeamId);
            }
            
        });

        // current must be set before configureViews, because updatePlayerTab reads its id and
        // position.
        current = Facade.playerTeamLookupTable.get((homeTeam ? game.home_team : game.away_team).id).valueAt(0);
        configureViews();
        // For the away side this moves the pager from page 0 to 1, so onPageSelected runs and
        // calls updateView; staying on page 0 fires no change, which is why only the home case
        // calls it directly.
        svp.setCurrentItem(homeTeam ? 0 : 1);

        if (homeTeam) {
            updateView(team);
        }
    }

    /**
     * Builds the Squad list for the given team: players are split by position code (2 defenders, 3
     * midfielders, 4 forwards) and listed as forwards, midfielders, defenders; other codes are
     * left out. Each group carries the factor the multiplier table gives its position (2, 3, 5).
     */
    private void setupSquadPage(View squadView, int team) {
        // TODO: hit a cached list of all players?
        ListView lv = (ListView) squadView.findViewById(R.id.comp_squad_tab_list);
        lv.setSelector(R.color.transparent); // hide the list selector highlight

        Player[] playerArray = Facade.playersForTeam(team);
        List<Player> forwards = new ArrayList<>();
        List<Player> midfields = new ArrayList<>();
        List<Player> defenders = new ArrayList<>();

        for (Player p : playerArray) {
            if (p.position == 2)
                defenders.add(p);
            else if (p.position == 3)
                midfields.add(p);
            else if (p.position == 4)
                forwards.add(p);
        }

        SquadPositionGroup forwardsGroup = new SquadPositionGroup(string(R.string.fowards_cap), 2, forwards);
        SquadPositionGroup midfielders = new SquadPositionGroup(string(R.string.midfielders_cap), 3, midfields);
        SquadPositionGroup defendersGroup = new SquadPositionGroup(string(R.string.defenders_cap), 5, defenders);
        SquadPositionGroup[] groups = { forwardsGroup, midfielders, defendersGroup };

        ListAdapter adapter = new SquadGroupListAdapter(context, groups, this);
        lv.setAdapter(adapter);
    }

    /**
     * Looks the player up in the home map first and then the away map, so it works for either
     * side; a player in neither has 0 goals.
     */
    public int getGoalsForPlayer(Player p) {
        PlayerPrediction pred = homePredictions.get(p.id, null);
        int goals = 0;
        if (pred == null) {
            pred = awayPredictions.get(p.id, null);
            if (pred != null) {
                goals = pred.goals;
            }
        } else {
            goals = pred.goals;
        }

        return goals;
    }

    /**
     * Called from the Squad list: shows the Players tab and scrolls its pager to p, whose listener
     * then makes p current and refreshes the score. indexOfValue compares references, so p must be
     * the instance held in the team table; a miss gives -1.
     */
    public void jump(Player p) {
        FlurryAgent.logEvent("Complex prediction, player in tab selected");
        refreshState(ToggleState.PLAYERS, false);
        int index = Facade.playerTeamLookupTable.get(homeTeam ? game.home_team.id : game.away_team.id).indexOfValue(p);
        ViewPager vp = (ViewPager) cachedViews[0].findViewById(R.id.my_pred_dyn_home_team_shirt);
        vp.setCurrentItem(index, true);
    }

    /**
     * current must already be set, since updatePlayerTab at the end reads it.
     */
    public void configureViews() {
        configurePlayers();
        configureButtons();
        configureSwiper();
        updatePlayerTab();
    }

    /**
     * Shows the Squad tab with updateData set, so both tabs are rebuilt for whichever side
     * homeTeam now names.
     */
    private void updateView(int team) {
        refreshState(ToggleState.SQUAD, true);
    }

    private void configureButtons() {
        Button minus = (Button) cachedViews[0].findViewById(R.id.comp_players_tab_minus_but);
        Button plus = (Button) cachedViews[0].findViewById(R.id.comp_players_tab_plus_but);
        Button cancelButton = (Button) view.findViewById(R.id.comp_pred_cancel_but);
        Button confirmButton = (Button) view.findViewById(R.id.comp_pred_confirm_but);

        // Cancel restores the overview without passing the maps to the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // just bounce up to Overview?
                OverviewActivity.get().restoreFromCache();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From Players, confirm returns to Squad and rebuilds it so the new goal counts
                // show; from Squad it finishes through moveBack.
                if (state == ToggleState.PLAYERS) {
                    refreshState(ToggleState.SQUAD, true);
                } else {
                    moveBack();
                }
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyScore(-1);
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyScore(1);
            }
        });
    }

    /**
     * Called again on each rebuild with a fresh adapter; getCount and getItem read homeTeam
     * whenever the pager asks, so the pages follow the side shown.
     */
    private void configureSwiper() {
        final FragmentActivity act = OverviewActivity.get();
        ViewPager pager = (ViewPager) cachedViews[0].findViewById(R.id.my_pred_dyn_home_team_shirt);
        pager.setAdapter(new FragmentStatePagerAdapter(act.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return Facade.playerTeamLookupTable.get(homeTeam ? game.home_team.id : game.away_team.id).size();
            }

            @Override
            public Fragment getItem(int i) {
                Player current = Facade.playerTeamLookupTable.get(homeTeam ? game.home_team.id : game.away_team.id).valueAt(i);
                return new ComplicatedPredictionPlayerFragment(current);
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                FlurryAgent.logEvent("Complex prediction, team swiped");
                // Keeps current in step with the visible page so plus and minus edit the player on
                // screen.
                current = Facade.playerTeamLookupTable.get(homeTeam ? game.home_team.id : game.away_team.id).valueAt(position);
                updatePlayerTab();
            }
        });
        
        pager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Finishes the session: the dialog receives the two map objects themselves, then the overview
     * is restored.
     */
    public void moveBack() {
        // hand the predictions to the dialog and go back:
        dialog.complicated(this.homePredictions, this.awayPredictions);
        OverviewActivity.get().restoreFromCache();
    }

    /**
     * Two limits apply. The player's own value must stay within 0 to MAX_PREDICTION_GOALS, else
     * the press is ignored silently; then the side's total after the change must not exceed the
     * same maximum, else a dialog explains and nothing changes. E.g. with scorers on 2 and 1, plus
     * on the first gives him 3 and the side 4, accepted only if 4 is within the maximum.
     */
    public void modifyScore(int diff) {
        int current = getCurrentPlayerScore();
        int newVal = current + diff;
        if (newVal < 0 ||
            newVal > Constants.MAX_PREDICTION_GOALS) {
            // TODO: show message
            return;
        }

        // Only a plus can fail here, since a minus lowers the total.
        int total = getTotalGoals() + diff;
        if (total > Constants.MAX_PREDICTION_GOALS) {
            ThemedDialog dialog = new ThemedDialog(context, view, 
                context.getResources().getString(R.string.max_score_exceeded_title),
                new String [] { context.getResources().getString(R.string.max_score_exceeded_msg) },
                context.getResources().getString(R.string.ok));
            dialog.show();
        } else {
            // Returns the stored entry or a new one for current; update then stores it when goals
            // are above zero or removes it at zero.
            PlayerPrediction pp = getCurrentPrediction();
            pp.goals = newVal;
            update(pp);

            updatePlayerTab();
        }
    }

    /**
     * Redraws the Players tab's score and the multiplier label, e.g. 5 followed by the x string
     * for a defender.
     */
    public void updatePlayerTab() {
        final TextView playerScore = (TextView) cachedViews[0].findViewById(R.id.comp_players_tab_player_score);
        final TextView pointsMulti = (TextView) cachedViews[0].findViewById(R.id.comp_players_tab_points_value);
        playerScore.setText(Integer.toString(getCurrentPlayerScore()));
        pointsMulti.setText(multiplier[current.position] + string(R.string.x));
    }

    /**
     * Unlike getGoalsForPlayer, only the shown side's map is checked.
     */
    public int getCurrentPlayerScore() {
        PlayerPrediction pp = null;
        if (homeTeam) {
            pp = homePredictions.get(current.id);
        } else {
            pp = awayPredictions.get(current.id);
        }

        int current = 0;
        if (pp != null) {
            current = pp.goals;
        }
        return current;
    }

    /**
     * Writes into the shown side's map, not necessarily the one pp came from; reaching zero
     * removes the entry, so maps hold scorers only.
     */
    public void update(PlayerPrediction pp) {
        if (pp.goals > 0) {
            (homeTeam ? homePredictions : awayPredictions).put(pp.player_id, pp);
        } else {
            (homeTeam ? homePredictions : awayPredictions).remove(pp.player_id);
        }
    }

    /****************************
     * PLAYERS screen
     ****************************/

    public PlayerPrediction getCurrentPrediction() {
        // A new prediction is not stored here; it joins the map only through update.
        PlayerPrediction pp = null;
        if (homeTeam) {
            pp = homePredictions.get(current.id);
        } else {
            pp = awayPredictions.get(current.id);
        }
        if (pp == null) {
            pp = new PlayerPrediction(current.id);
        }
        return pp;
    }

    /**
     * Only sets fonts on the Players tab's labels; handlers are wired in configureButtons.
     */
    public void configurePlayers() {
        final View playerView = cachedViews[0];

        TypefaceManager.get().set(playerView, "agenda-light", R.id.comp_players_tab_points_multi_label);
        TypefaceManager.get().set(playerView, "agenda-bold", R.id.comp_players_tab_points_value, R.id.comp_players_tab_player_score);
    }

    /***********************
     * State
     ***********************/

    private void refreshState(ToggleState state, final boolean updateData) {
        // DESC: use the abc anim to fade across
        this.state = state;
        Button playerBut = (Button) view.findViewById(R.id.comp_pred_players_but);
        Button squadBut = (Button) view.findViewById(R.id.comp_pred_squad_but);

        // The chosen tab's button turns white with black text, the other blue with white text.
        setButton(playerBut, state == ToggleState.PLAYERS);
        setButton(squadBut, state == ToggleState.SQUAD);

        final LinearLayout dynamicView = (LinearLayout) view.findViewById(R.id.comp_pred_dynamic_view);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.abc_fade_out);
        dynamicView.startAnimation(anim);
        // After 350 ms the container's child is replaced by the tab for this.state as read then,
        // so if two calls land within the delay, the later state is the one shown.
        dynamicView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // remove current view, 
                // add the next one
                // start the anim again:
                if (dynamicView.getChildCount() > 0) {
                    dynamicView.removeAllViewsInLayout();
                }
                dynamicView.addView(cachedViews[ComplicatedPredictionManager.this.state.ordinal()]);
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.abc_fade_in);
                dynamicView.startAnimation(anim);
                dynamicView.refreshDrawableState();

                // Rebuilds the Squad list and the player pager for the side homeTeam names when
                // the runnable runs.
                if (updateData) {
                    final int team = (homeTeam ? game.home_team.id : game.away_team.id);
                    setupSquadPage(cachedViews[1], team);
                    configureSwiper();
                }

                // Re-reads goal counts into the existing Squad list; the cast and call rely on
                // setupSquadPage having set its adapter earlier.
                if (ComplicatedPredictionManager.this.state == ToggleState.SQUAD) {
                    ListView lv = (ListView) cachedViews[1].findViewById(R.id.comp_squad_tab_list);
                    SquadGroupListAdapter adapter = (SquadGroupListAdapter) lv.getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }
        }, 350);
    }

    private void setButton(Button b, boolean on) {
        // set on/off
        Resources res = context.getResources();
        b.setBackgroundColor(res.getColor(on ? R.color.white : R.color.login_blue));
        b.setTextColor(res.getColor(on ? R.color.black : R.color.white));
    }

    /**
     * Sums goals in the shown side's map; since update drops zero entries, predictions of 2 and 1
     * give 3.
     */
    public int getTotalGoals() {
        SparseArray<PlayerPrediction> pool = (homeTeam ? homePredictions : awayPredictions);
        int goals = 0;
        int nPred = pool.size();
        PlayerPrediction pred;
        for (int i = 0; i < nPred; i++) {
            pred = pool.valueAt(i);
            goals += pred.goals;
        }
        return goals;
    }

    @Override
    public void refresh() {
    }

    @Override
    public String getSceneName() {
        return string(R.string.make_prediction_title);
    }

    /**
     * Clears both maps, which are the same objects handed to the dialog by moveBack.
     */
    @Override
    public void cleanUp() {
        this.view = null;
        this.context = null;
        homePredictions.clear();
        awayPredictions.clear();
    }

    /**
     * Constant order matters: ordinals index cachedViews, PLAYERS 0 and SQUAD 1.
     */
    private static enum ToggleState {
        PLAYERS,
        SQUAD
    }
}
