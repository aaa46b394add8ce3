package com.belsabex.api.prediction;

/**
 * Predicted score of a single player, as held by a {@link SubmittedPrediction}.
 */
public class SubmittedPlayerPrediction {

    public int player_id;

    public int player_score;

}
