/*
 * Holds one team's side of a GamePrediction: a score and the player predictions behind it, with
 * forId finding a player's entry.
 */
package com.belsabex.api.prediction;

import java.util.ArrayList;
import java.util.List;

public class TeamPrediction {

    /**
     * -1 means no score has been set yet; GamePrediction.update replaces it with a sum of goals.
     */
    private int score = -1;

    public List<PlayerPrediction> scorers = new ArrayList<>();

    public int getScore() {
        return score;
    }

    public void setScore(final int score) {
        this.score = score;
    }

    /**
     * Linear search that returns the first match, or null if none.
     */
    public PlayerPrediction forId(final int pid) {
        for (PlayerPrediction pp : scorers) {
            if (pp.player_id == pid) {
                return pp;
            }
        }

        return null;
    }
}
