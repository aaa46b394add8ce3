/*
 * Keeps predictions in one shared instance reached through get. Pending GamePredictions are keyed
 * by game id, and SubmittedPredictions are indexed both by game id and by game week, then league,
 * then game id. put fills both submitted indexes together. clear empties everything, while reset
 * and remove touch only the pending map. The array methods copy values out in ascending key order.
 */
package com.belsabex.api.prediction;

import android.util.SparseArray;

/**
 * Prediction Manager is a singleton class holding predictions waiting to be sent as well as
 * predictions already submitted.
 * <br/><br/>
 * Submitted predictions are {@link #put(SubmittedPrediction[]) put} into the manager, where they
 * are organised by game week and league. These values can then be retrieved by using the
 * {@link #submitted(int, int) submitted} method.
 */
public class PredictionManager {

    private static final PredictionManager INSTANCE = new PredictionManager();

    /**
     * Pending predictions keyed by game_id; a second prediction for the same game replaces the
     * first.
     */
    private SparseArray<GamePrediction> predictions = new SparseArray<GamePrediction>();

    private SparseArray<SubmittedPrediction> submittedPredictions = new SparseArray<>();

    /**
     * Nested index of game week, then league id, then game id, read by hasCacheFor and submitted.
     */
    private SparseArray<SparseArray<SparseArray<SubmittedPrediction>>> organizedPredictions = new SparseArray<>();

    public void clear() {
        predictions.clear();
        submittedPredictions.clear();
        organizedPredictions.clear();
    }

    public void put(final SubmittedPrediction predictions[]) {
        for (SubmittedPrediction prediction : predictions) {
            // Each game's resolve runs before its id and game_week are used as keys.
            prediction.game.resolve();
            submittedPredictions.put(prediction.game.id, prediction);

            // The week and league buckets are fetched or created, then put back below, so
            // re-putting existing buckets is harmless. For example, game 10 in week 3 and league 5
            // ends up at organizedPredictions[3][5][10], and a later put for game 10 overwrites
            // it.
            SparseArray<SparseArray<SubmittedPrediction>> week = organizedPredictions.get(prediction
                            .game.game_week
            );
            if (week == null) {
                week = new SparseArray<>();
            }

            SparseArray<SubmittedPrediction> leagueGames = week.get(prediction.league_id);
            if (leagueGames == null) {
                leagueGames = new SparseArray<>();
            }

            leagueGames.put(prediction.game.id, prediction);
            week.put(prediction.league_id, leagueGames);
            organizedPredictions.put(prediction.game.game_week, week);
        }
    }

    /**
     * True once any prediction for that week and league has been put; clear makes it false again.
     */
    public boolean hasCacheFor(final int weekId, final int leagueId) {
        SparseArray<SparseArray<SubmittedPrediction>> week = organizedPredictions.get(weekId);

        return week != null && week.get(leagueId) != null;
    }

    /**
     * A missing week or league yields an empty array, never null; results come in ascending game
     * id order.
     */
    public SubmittedPrediction[] submitted(final int weekId, final int leagueId) {
        SparseArray<SparseArray<SubmittedPrediction>> week = organizedPredictions.get(weekId);

        if (week == null) {
            return new SubmittedPrediction[0];
        }

        SparseArray<SubmittedPrediction> predictions = week.get(leagueId);

        if (predictions == null) {
            return new SubmittedPrediction[0];
        }

        int length = predictions.size();

        SubmittedPrediction[] preds = new SubmittedPrediction[length];

        for (int i = 0; i < length; i++) {
            preds[i] = predictions.valueAt(i);
        }

        return preds;
    }

    public GamePrediction retrieve(final int game) {
        return predictions.get(game);
    }

    /**
     * Replaces any pending prediction for the same game.
     */
    public void submitReadyToSend(final GamePrediction prediction) {
        predictions.put(prediction.game_id, prediction);
    }

    /**
     * Counts pending predictions only, not submitted ones.
     */
    public int readyToShip() {
        return predictions.size();
    }

    /**
     * Fresh array of pending predictions in ascending game id order.
     */
    public GamePrediction[] array() {
        final int size = predictions.size();

        GamePrediction[] export = new GamePrediction[size];

        for (int i = 0; i < size; i++) {
            export[i] = predictions.valueAt(i);
        }

        return export;
    }

    public SubmittedPrediction[] submittedArray() {
        final int size = submittedPredictions.size();

        final SubmittedPrediction[] export = new SubmittedPrediction[size];

        for (int i = 0; i < size; i++) {
            export[i] = submittedPredictions.valueAt(i);
        }

        return export;
    }

    public SubmittedPrediction getSubmitted(final int gameId) {
        return submittedPredictions.get(gameId);
    }

    public static PredictionManager get() {
        return INSTANCE;
    }

    /**
     * Drops one pending game; submitted caches stay.
     */
    public void remove(final int game) {
        predictions.remove(game);
    }

    /**
     * Drops all pending predictions but keeps both submitted indexes, unlike clear.
     */
    public void reset() {
        predictions.clear();
    }

}
