/*
 * GET for custom-leaderboards that adds no parameters; the reply body is decoded and parsed into a
 * JoinedLeaderboardsResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.GetModel;
import com.belsabex.api.response.JoinedLeaderboardsResponse;

public class JoinedCustomLeaderboardRequest extends GetModel<JoinedLeaderboardsResponse> {

    public JoinedCustomLeaderboardRequest() {
        super("custom-leaderboards");
    }

    @Override
    public JoinedLeaderboardsResponse response(byte[] input) {
        return gson.fromJson(new String(input), JoinedLeaderboardsResponse.class);
    }

}
