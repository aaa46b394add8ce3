/*
 * Maps the four prediction outcomes to the int codes stored in GamePrediction and
 * SubmittedPrediction, and getForType does the reverse lookup.
 */
package com.belsabex.api.prediction;

/**
 * Simple ENUM class to handle the different prediction types made by users in the application
 * layer.
 */
public enum PredictionType {
    COMPLICATED(-1),
    DRAW(0),
    TEAM_1_WIN(1),
    TEAM_2_WIN(2);

    private final int value;

    PredictionType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear scan over values(); an unknown code such as 3 returns null.
     */
    public static PredictionType getForType(final int type) {
        for (PredictionType pred : PredictionType.values()) {
            if (pred.value == type) {
                return pred;
            }
        }

        return null;
    }
}
