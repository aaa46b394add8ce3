/*
 * GET for teams/<league> built by string concatenation, e.g. teams/3; the body is parsed into a
 * TeamsByLeagueResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.GetModel;
import com.belsabex.api.response.TeamsByLeagueResponse;

public class TeamsByLeagueRequest extends GetModel<TeamsByLeagueResponse> {

    public TeamsByLeagueRequest(int league) {
        super("teams/" + league);
    }

    @Override
    public TeamsByLeagueResponse response(byte[] input) {
        return gson.fromJson(new String(input), TeamsByLeagueResponse.class);
    }

}
