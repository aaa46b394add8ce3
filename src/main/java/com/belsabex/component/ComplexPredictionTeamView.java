/*
 * Builds one team's column in a prediction dialog: a shirt, the team prefix, an add-scorer button
 * and a list of predicted scorers with their goals. The button opens the extended prediction
 * screen through OverviewActivity, but only once Facade holds players for both the home and the
 * away team. Missing rosters are fetched first, home then away, behind a loading dialog. The
 * dialog and any my-prediction dialog are then hidden and cached with OverviewActivity.
 */
package com.belsabex.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsabex.OverviewActivity;
import com.belsabex.R;
import com.belsabex.api.Facade;
import com.belsabex.api.RequestManager;
import com.belsabex.api.model.Game;
import com.belsabex.api.model.Team;
import com.belsabex.api.prediction.GamePrediction;
import com.belsabex.api.prediction.PlayerPrediction;
import com.belsabex.api.prediction.PredictionManager;
import com.belsabex.api.prediction.TeamPrediction;
import com.belsabex.api.v2.APICallback;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.api.v2.callback.TeamPlayersCallback;
import com.belsabex.helpers.ProgressDialogBuilder;
import com.belsabex.util.TypefaceManager;

import org.apache.http.client.ClientProtocolException;

public class ComplexPredictionTeamView {
    /**
     * True when this view's team is the home side of the game as found in Facade.gameLookupTable.
     * It picks which half of the prediction is listed and is passed on to the extended screen.
     */
    private final boolean homeTeam;
    private final Game game;
    private final Team team;
    private final Context context;
    private final PredictionDialog parent;
    /**
     * Read by buildDynamic; it is public, so it can be replaced before buildDynamic is called
     * again to redraw the scorers.
     */
    public GamePrediction prediction;
    private View view;

    public ComplexPredictionTeamView(PredictionDialog parent, GamePrediction prediction, Game game, Team team, LayoutInflater inflater) {
        this.context = parent.getContext();
        this.prediction = prediction;
        this.team = team;
        this.parent = parent;
        this.game = game;
        // The game must already be registered in Facade.gameLookupTable for home_team to be read.
        this.homeTeam = Facade.gameLookupTable.get(game.id).home_team.id == team.id;
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.prediction_dynamic_team, null);
        // MATCH_PARENT for both width and height, with a weight of 3.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3));
        this.view = view;
        // configure wires up the fixed parts before buildDynamic fills in the scorers, both
        // working on the view just stored.
        configure();
        buildDynamic();
    }

    private void configure() {
        View shirt = view.findViewById(R.id.my_pred_dyn_home_team_shirt);
        TextView name = (TextView) view.findViewById(R.id.pred_dyn_team_name);
        name.setText(team.prefix);
        shirt.setBackground(team.shirtFront(context));
        TypefaceManager.get().set(view, "agenda-med", R.id.pred_dyn_add_scorer_button, R.id.pred_dyn_team_name);
        Button button = (Button) view.findViewById(R.id.pred_dyn_add_scorer_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExtended();
            }
        });
    }

    private void openExtended() {
        // The extended screen shows both teams, so both teams' players are checked. The fetch below
        // loads both teams.
        if (hasCache()) {
            // Cached path: the dialogs are hidden and the extended screen is shown at once.
            parent.hide();
            if (parent.getMyPredictionDialog() != null) {
                parent.getMyPredictionDialog().hide();
            }
            cacheAndShow();
        } else {
            // Cache miss: the home roster is requested first, and its second callback starts the
            // away request only after the home one succeeds. An error or exception at either stage
            // cancels the loading dialog and shows a toast.
            final ProgressDialog dialog = ProgressDialogBuilder.create(context).title(R.string.loading).msg(R.string.requesting_players).onTop().show().get();
            HttpRequest request = RequestManager.get("players/team/%d").get(game.home_team.id).async();
            request.callback(new TeamPlayersCallback(game.home_team.id));
            request.callback(new APICallback() {
                @Override
                public void error(int code, boolean internal) {
                    dialog.cancel();
                    Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void exception(Exception e) {
                    e.printStackTrace();
                    dialog.cancel();
                    Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void finished(String response) {
                    // This request shadows the outer one and is executed inside the home success
                    // callback.
                    HttpRequest request = RequestManager.get("players/team/%d").get(game.away_team.id).async();
                    request.callback(new TeamPlayersCallback(game.away_team.id));
                    request.callback(new APICallback() {
                        @Override
                        public void error(int code, boolean internal) {
                            dialog.cancel();
                            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void exception(Exception e) {
                            e.printStackTrace();
                            dialog.cancel();
                            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void finished(String response) {
                            // On success the loading dialog is cancelled only here, after
                            // the away request finishes.
                            dialog.cancel();
                            parent.hide();
                            if (parent.getMyPredictionDialog() != null) {
                                parent.getMyPredictionDialog().hide();
                            }
                            cacheAndShow();
                        }
                    });
                    try {
                        request.execute();
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    }
                }
            });
            try {
                request.execute();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            }
        }
    }

    private void cacheAndShow() {
        // Hands the game, side, current prediction and parent dialog to OverviewActivity, which
        // shows the extended screen with a fade-in.
        OverviewActivity.get().cacheAndShow(R.layout.complicated_prediction_screen, R.anim.abc_fade_in, game, homeTeam, prediction, parent);
        // Without a my-prediction dialog only the parent is cached; otherwise both are cached
        // together.
        if (parent.getMyPredictionDialog() == null) {
            OverviewActivity.get().cacheDialog(parent);
        } else {
            OverviewActivity.get().cacheDialog(parent.getMyPredictionDialog(), parent);
        }
    }

    /**
     * True only when player lists for both teams are present, whichever side this view shows.
     */
    public boolean hasCache() {
        return Facade.playerTeamLookupTable.get(game.home_team.id) != null && Facade.playerTeamLookupTable.get(game.away_team.id) != null;
    }

    public void buildDynamic() {
        // Old rows are cleared first so repeated calls don't stack them; a null prediction leaves
        // the list empty.
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.pred_dyn_scorer_view);
        layout.removeAllViews();
        if (prediction != null) {
            TeamPrediction team;
            if (homeTeam) {
                team = prediction.home_team_prediction;
            } else {
                team = prediction.away_team_prediction;
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout.removeAllViews();
            // One row per predicted scorer: a scorer with goals 2 shows "2" beside the player's
            // display name. Each player_id must be in Facade.playerLookupTable.
            for (PlayerPrediction pp : team.scorers) {
                LinearLayout linear = (LinearLayout) inflater.inflate(R.layout.prediction_scorer_dynamic, layout, false);
                TypefaceManager.get().set(linear, "agenda-bold", R.id.prediction_scorer_name, R.id.dynamic_pred_score_text);
                TextView name = (TextView) linear.findViewById(R.id.prediction_scorer_name);
                TextView score = (TextView) linear.findViewById(R.id.dynamic_pred_score_text);
                score.setText(Integer.toString(pp.goals));
                name.setText(Facade.playerLookupTable.get(pp.player_id).displayName());
                layout.addView(linear);
            }
        }
        // The container is shown only with at least one row, so a team with no scorers, or no
        // prediction at all, hides the section.
        View parent = (View) layout.getParent();
        parent.setVisibility(layout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads this game's stored prediction from PredictionManager, which can differ from the public
     * prediction field.
     */
    public GamePrediction prediction() {
        return PredictionManager.get().retrieve(game.id);
    }

    public View get() {
        return view;
    }
}
