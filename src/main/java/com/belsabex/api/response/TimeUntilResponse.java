package com.belsabex.api.response;

import com.belsabex.api.APIResponse;

/**
 * TimeUntilResponse - Provides information about the time until a future game week.
 */
public class TimeUntilResponse extends APIResponse
{
    // The time until
    public long     until;
}
