package com.belsabex.api.response;

import com.belsabex.api.APIResponse;

/**
 * LeaderboardDataResponse - Stores information about a page of leaderboards
 */
public class LeaderboardDataResponse extends APIResponse
{
    // The entry count and pages
    public int count, pages;
}
