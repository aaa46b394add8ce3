/*
 * Parses one team's player list and stores it in Facade twice, keyed under the team id given at
 * construction and in the general player store.
 */
package com.belsabex.api.v2.callback;

import com.belsabex.api.Facade;
import com.belsabex.api.response.TeamPlayersResponse;
import com.belsabex.api.v2.APICallback;

public class TeamPlayersCallback extends APICallback {
    private final int teamId;

    public TeamPlayersCallback(int teamId) {

        this.teamId = teamId;
    }

    @Override
    public void error(int opcode, boolean fatal) {

    }

    @Override
    public void exception(Exception e) {

    }

    @Override
    public void finished(String response) {
        TeamPlayersResponse resp = gson.fromJson(response, TeamPlayersResponse.class);
        Facade.populate(teamId, resp.players);
        Facade.populate(resp.players);
    }
}
