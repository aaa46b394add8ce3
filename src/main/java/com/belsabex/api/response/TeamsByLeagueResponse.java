package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.model.Team;

/**
 * TeamsByLeagueResponse - Stores information about the teams in a league.
 */
public class TeamsByLeagueResponse extends APIResponse {

    // The teams
    public Team[] teams;
}
