/*
 * Fetches the user's joined custom leaderboards with a GET in the background, yielding null on any
 * exception; finish() has no UI to close.
 */
package com.belsabex.task.impl;

import com.belsabex.api.RequestManager;
import com.belsabex.api.request.JoinedCustomLeaderboardRequest;
import com.belsabex.api.response.JoinedLeaderboardsResponse;
import com.belsabex.task.BackgroundTask;

public class FetchJoinedLeaderboardsTask extends BackgroundTask<JoinedCustomLeaderboardRequest, Void, JoinedLeaderboardsResponse> {

    @Override
    protected JoinedLeaderboardsResponse doInBackground(JoinedCustomLeaderboardRequest... params) {
        JoinedLeaderboardsResponse response = null;
        try {
            // Only params[0] is used; a response of another type makes the cast throw, which also
            // yields null.
            response = (JoinedLeaderboardsResponse) RequestManager.get(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void finish() {
    }
}
