/*
 * Holds one already submitted prediction together with the Game it refers to. PredictionManager
 * indexes these by game.id, game.game_week and league_id. simpleType follows the same rules as
 * GamePrediction but uses the stored home_score and away_score. getPlayerRequests lists player ids
 * missing from Facade.playerLookupTable, taken from the prediction and from the goals that
 * Facade.goalLookupTable holds for the game. compareTo orders instances by game timestamp.
 */
package com.belsabex.api.prediction;

import com.belsabex.api.Facade;
import com.belsabex.api.model.Game;
import com.belsabex.api.model.Goal;

import java.util.ArrayList;
import java.util.List;

/**
 * Submitted Prediction Model
 * <br/>
 * This prediction model is used when we want to describe an already submitted prediction. This
 * differs to the GamePrediction model used to describe predictions yet to be committed.
 * <br/>
 * The linked game within the prediction is held as a game object model {@link
 * com.belsabex.api.model.Game}
 *
 * @see com.belsabex.api.prediction.GamePrediction
 */
public class SubmittedPrediction implements Comparable<SubmittedPrediction> {
    /**
     * Id of the game prediction, this is not to be confused with the game id which is the entity
     * this object is describing an event for.
     */
    public int id;

    /**
     * The points this game could earn for the user.
     */
    public int potential_points;

    /**
     * The points this game did earn for a user.
     */
    public int rewarded_points;

    /**
     * The amount of tokens awarded for this game
     */
    public int rewarded_tokens;

    /**
     * Prediction type, see {@link PredictionType}
     */
    public int prediction_type;

    /**
     * If a booster was added alongside a prediction
     */
    public int booster_id;

    /**
     * The home teams predicted score
     */
    public int home_score;

    /**
     * The away teams predicted score
     */
    public int away_score;

    /**
     * When this prediction was submitted
     */
    public String time;

    /**
     * The league the game takes place in
     */
    public int league_id;


    /**
     * Must be non-null for getPlayerRequests and compareTo, which both dereference it;
     * PredictionManager.put also calls resolve on it.
     */
    public Game game;

    /**
     * May be null, in which case getPlayerRequests skips straight to the goal scorers.
     */
    public SubmittedPlayerPrediction[] player_predictions;

    /**
     * COMPLICATED with scores 0 and 2 gives TEAM_2_WIN, equal scores give DRAW, and an unknown
     * type gives null.
     */
    public PredictionType simpleType() {
        PredictionType resolvedType = null;

        if (prediction_type == PredictionType.COMPLICATED.getValue()) {
            if (home_score > away_score) {
                resolvedType = PredictionType.TEAM_1_WIN;
            } else if (away_score > home_score) {
                resolvedType = PredictionType.TEAM_2_WIN;
            } else {
                resolvedType = PredictionType.DRAW;
            }
        } else if (prediction_type == PredictionType.TEAM_1_WIN.getValue()) {
            resolvedType = PredictionType.TEAM_1_WIN;
        } else if (prediction_type == PredictionType.TEAM_2_WIN.getValue()) {
            resolvedType = PredictionType.TEAM_2_WIN;
        } else if (prediction_type == PredictionType.DRAW.getValue()) {
            resolvedType = PredictionType.DRAW;
        }

        return resolvedType;
    }

    /**
     * Ids come back in discovery order, with predicted players first and unknown goal scorers
     * after them.
     */
    public List<Integer> getPlayerRequests() {
        List<Integer> playerRequests = new ArrayList<Integer>();

        // First check if the predictions have player_id's that we don't know the objects for.
        if (player_predictions != null) {
            for (SubmittedPlayerPrediction pred : player_predictions) {
                if (Facade.playerLookupTable.get(pred.player_id) == null) {
                    playerRequests.add(pred.player_id);
                }
            }
        }

        // Then check the goals of the game for scorers we don't know yet.
        Goal[] goals = Facade.goalLookupTable.get(game.id);
        // A null or empty goal array adds nothing; the contains check lists a scorer once even if
        // they scored twice or were also predicted.
        if (goals != null && goals.length != 0) {
            for (Goal goal : goals) {
                // If we aren't getting the player for the prediction and we don't have a
                // player object for the goal scorers, we need to request those aswell.
                if (!playerRequests.contains(goal.player_id) && Facade.playerLookupTable.get(goal.player_id) == null) {
                    playerRequests.add(goal.player_id);
                }
            }
        }

        return playerRequests;
    }

    /**
     * The arguments are swapped, so sorting puts the latest game timestamp first; both games and
     * their timestamps must be non-null.
     */
    @Override
    public int compareTo(SubmittedPrediction another) {
        return another.game.timestamp.compareTo(game.timestamp);
    }

}
