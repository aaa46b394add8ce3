/*
 * GET for players/team/<id>, built from team.id, with the reply parsed into a TeamPlayersResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.GetModel;
import com.belsabex.api.model.Team;
import com.belsabex.api.response.TeamPlayersResponse;

public class TeamPlayersRequest extends GetModel<TeamPlayersResponse> {

    public TeamPlayersRequest(Team team) {
        super(String.format("players/team/%d", team.id));
    }

    @Override
    public TeamPlayersResponse response(byte[] input) {
        // Any exception while parsing is printed and swallowed, so callers get null for a body
        // that fails to parse.
        TeamPlayersResponse response = null;
        try {
            response = gson.fromJson(new String(input), TeamPlayersResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

}
