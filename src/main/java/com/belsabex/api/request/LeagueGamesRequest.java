package com.belsabex.api.request;

import com.belsabex.api.GetModel;
import com.belsabex.api.response.LeagueGamesResponse;

public class LeagueGamesRequest extends GetModel<LeagueGamesResponse> {

    public LeagueGamesRequest(int league) {
        super(String.format("games/%d", league));
    }

    @Override
    public LeagueGamesResponse response(byte[] input) {
        String resp = new String(input);

        return gson.fromJson(resp, LeagueGamesResponse.class);
    }

}
