/*
 * Stores the joined custom leaderboards from a successful response on the shared profile; the
 * constructor only records the chained flag.
 */
package com.belsabex.task.callbacks;

import com.belsabex.Constants;
import com.belsabex.api.response.JoinedLeaderboardsResponse;
import com.belsabex.internal.Persistant;
import com.belsabex.task.Callback;

public class FetchJoinedLeaderboardCallback implements Callback<JoinedLeaderboardsResponse> {
    
    private final boolean chained;
    
    public FetchJoinedLeaderboardCallback(boolean chained) {
        this.chained = chained;
    }
    
    @Override
    public void done(JoinedLeaderboardsResponse result) {
        // A null result or any non-success opcode leaves the stored leaderboards unchanged;
        // Persistant.profile must already be set, or this assignment throws.
        if(result != null && result.opcode == Constants.OPCODE_SUCCESS) {
            Persistant.profile.custom_leagues = result.leaderboards;
        }
    }
    
}
