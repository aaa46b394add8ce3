/*
 * GET for one league's games: league 5 requests games/5, and the body becomes a
 * LeagueGamesResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.GetModel;
import com.belsabex.api.response.LeagueGamesResponse;

public class LeagueGamesRequest extends GetModel<LeagueGamesResponse> {

    public LeagueGamesRequest(int league) {
        super(String.format("games/%d", league));
    }

    @Override
    public LeagueGamesResponse response(byte[] input) {
        return gson.fromJson(new String(input), LeagueGamesResponse.class);
    }

}
