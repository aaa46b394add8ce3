package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.model.Team;

/**
 * TeamResponse - Provides all available teams.
 */
public class TeamResponse extends APIResponse
{
    // The data
    public Team[] teams;
}
