/*
 * GET for teams that adds no parameters, parsed into a TeamResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.GetModel;
import com.belsabex.api.response.TeamResponse;

public class TeamsRequest extends GetModel<TeamResponse> {
    public TeamsRequest() {
        super("teams");
    }

    @Override
    public TeamResponse response(byte[] input) {
        return gson.fromJson(new String(input), TeamResponse.class);
    }
}
