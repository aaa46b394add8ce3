package com.belsabex.api.response;

import com.belsabex.api.APIResponse;

/**
 * JoinedLeaderboardsResponse - Provides information about joined custom leaderboards.
 */
public class JoinedLeaderboardsResponse extends APIResponse
{
    // IDs
    public int[]        leaderboards;
}
