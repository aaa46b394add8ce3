/*
 * Plain holder for a leaderboard's page count and its entry count.
 */
package com.belsabex.api.model.leaderboard;

public class LeaderboardOptimisedMetadata {
    public int pages;

    public int count;
}
