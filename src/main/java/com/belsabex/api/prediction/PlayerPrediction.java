/*
 * Per-player goal prediction; GamePrediction.update collects these into a TeamPrediction and sums
 * their goals into the team score.
 */
package com.belsabex.api.prediction;

/**
 * Class object to represent a players prediction within the football fortune API.
 */
public class PlayerPrediction implements Cloneable {
    public int player_id;
    public int goals;

    public PlayerPrediction(final int id) {
        player_id = id;
    }

    public PlayerPrediction(final int id, final int goals) {
        player_id = id;
        this.goals = goals;
    }

    /**
     * Object.clone copies both int fields, so the copy can be edited without touching the source;
     * implementing Cloneable keeps the declared exception from being thrown.
     */
    @Override
    public PlayerPrediction clone() throws CloneNotSupportedException {
        return (PlayerPrediction) super.clone();
    }

}
