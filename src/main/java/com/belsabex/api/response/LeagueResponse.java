package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.model.League;

/**
 * LeagueResponse - Provides a listing of all available leagues
 */
public class LeagueResponse extends APIResponse
{
    // The data
    public League[] leagues;
}
