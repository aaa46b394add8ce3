/*
 * Holds a prediction for one game that has not been sent yet. update rebuilds each side's scorer
 * list from per-player predictions and sums their goals into that team's score. simpleType turns
 * either an explicit result type or, for COMPLICATED, the two scores into a win or draw outcome.
 * PredictionManager keeps these by game_id, and its array output can be passed to
 * SubmitPredictionsRequest.
 */
package com.belsabex.api.prediction;

import android.util.SparseArray;

public class GamePrediction {
    public final int game_id;

    public TeamPrediction home_team_prediction = new TeamPrediction();

    public TeamPrediction away_team_prediction = new TeamPrediction();

    public int potential_points = 0;

    /**
     * Raw PredictionType value; left unset it is 0, which simpleType reads as DRAW.
     */
    public int prediction_type;

    /**
     * Boxed and starting at -1; nothing in this class changes it.
     */
    public Integer booster = -1;

    public GamePrediction(final int game) {
        game_id = game;
    }

    public void setType(final PredictionType type) {
        prediction_type = type.getValue();
    }

    /**
     * Resolves the outcome of this prediction. Complicated predictions are resolved by
     * comparing the home and away team scores.
     *
     * @return The 'type' of this prediction.
     */
    public PredictionType simpleType() {
        // For COMPLICATED, home 2 and away 1 gives TEAM_1_WIN, and 1-1 gives DRAW; before update
        // runs both scores are -1, so it also reads as DRAW. The other types ignore the scores,
        // and a value matching none of the four types returns null.
        PredictionType resolvedType = null;

        if (prediction_type == PredictionType.COMPLICATED.getValue()) {
            if (home_team_prediction.getScore() > away_team_prediction.getScore()) {
                resolvedType = PredictionType.TEAM_1_WIN;
            } else if (away_team_prediction.getScore() > home_team_prediction.getScore()) {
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

    public void update(final SparseArray<PlayerPrediction> home, final SparseArray<PlayerPrediction> away) {
        // Clearing first makes update a full replace, so calling it again does not duplicate
        // scorers.
        home_team_prediction.scorers.clear();
        away_team_prediction.scorers.clear();

        final int homePredictionsLength = home.size();

        int i;

        int homeScore = 0;
        int awayScore = 0;

        // valueAt walks the SparseArray in ascending key order while goals are summed; players
        // with 1 and 2 goals give a home score of 3, and an empty array gives 0, replacing the
        // initial -1.
        for (i = 0; i < homePredictionsLength; i++) {
            final PlayerPrediction prediction = home.valueAt(i);
            home_team_prediction.scorers.add(prediction);
            homeScore += prediction.goals;
        }

        final int awayPredictionsLength = away.size();

        for (i = 0; i < awayPredictionsLength; i++) {
            final PlayerPrediction prediction = away.valueAt(i);
            away_team_prediction.scorers.add(prediction);
            awayScore += prediction.goals;
        }

        // Scores are written only after both loops, so each team score equals the sum of its
        // scorers' goals.
        home_team_prediction.setScore(homeScore);
        away_team_prediction.setScore(awayScore);
    }

}
