package com.belsabex.api.response;

import com.belsabex.api.APIResponse;

/**
 * ActivePredictionWeekResponse - Stores information about the
 *  last active prediction week.
 */
public class ActivePredictionWeekResponse extends APIResponse
{
    // The last active game week
    public int     last_active_week;
}
