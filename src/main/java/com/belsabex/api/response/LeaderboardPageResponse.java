package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.leaderboard.LeaderboardEntry;

/**
 * LeaderboardPageResponse - Provides information about a page of leaderboard entries.
 */
public class LeaderboardPageResponse extends APIResponse
{
    // Listing of entries
    public LeaderboardEntry[]   ranks;
}
