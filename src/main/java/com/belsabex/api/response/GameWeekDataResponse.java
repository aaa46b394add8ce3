package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.model.GameWeek;

/**
 * GameWeekDataResponse - Provides information about a group of game weeks.
 */
public class GameWeekDataResponse extends APIResponse
{
    // All the game weeks
    public GameWeek[]   weeks;
}
