/*
 * Parses the teams JSON and hands its team list to Facade.populate; its error and exception
 * handlers ignore failures.
 */
package com.belsabex.api.v2.callback;

import com.belsabex.api.Facade;
import com.belsabex.api.response.TeamResponse;
import com.belsabex.api.v2.APICallback;

public class TeamsCallback extends APICallback {
    @Override
    public void error(int opcode, boolean fatal) {

    }

    @Override
    public void exception(Exception e) {

    }

    @Override
    public void finished(String response) {
        TeamResponse resp = gson.fromJson(response, TeamResponse.class);
        Facade.populate(resp.teams);
    }
}
