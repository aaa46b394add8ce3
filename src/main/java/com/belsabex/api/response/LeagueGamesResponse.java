package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.model.Game;

/**
 * Games for a single league, filled from the JSON games array.
 */
public class LeagueGamesResponse extends APIResponse
{
    // All games specific to a league.
    public Game[]   games;
}
