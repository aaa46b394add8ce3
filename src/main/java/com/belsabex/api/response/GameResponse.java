package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.model.Game;

/**
 * GameResponse - Returns the data for a single game
 */
public class GameResponse extends APIResponse
{
    // The game
    public Game game;
}
