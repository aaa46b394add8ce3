package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.model.Goal;

/**
 * GameGoalsResponse - A collection of goals for a game.
 */
public class GameGoalsResponse extends APIResponse {

    // All the goals
    public Goal[] goals;
}
