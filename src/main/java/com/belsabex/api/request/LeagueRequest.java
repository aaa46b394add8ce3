/*
 * GET for leagues that adds no parameters, parsed into a LeagueResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.GetModel;
import com.belsabex.api.response.LeagueResponse;

public class LeagueRequest extends GetModel<LeagueResponse> {
    public LeagueRequest() {
        super("leagues");
    }

    @Override
    public LeagueResponse response(byte[] input) {
        return gson.fromJson(new String(input), LeagueResponse.class);
    }
}
