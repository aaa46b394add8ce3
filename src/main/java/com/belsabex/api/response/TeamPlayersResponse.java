package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.model.Player;

/**
 * TeamPlayersResponse - Provides information about players which belong to a team.
 */
public class TeamPlayersResponse extends APIResponse
{
    // The players
    public Player[] players;
}
