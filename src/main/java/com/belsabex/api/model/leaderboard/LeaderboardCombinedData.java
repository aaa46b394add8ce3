/*
 * API response carrying three LeaderboardOptimisedMetadata blocks, one each for the overall, team
 * and country leaderboards.
 */
package com.belsabex.api.model.leaderboard;

import com.belsabex.api.APIResponse;

public class LeaderboardCombinedData extends APIResponse {
    public LeaderboardOptimisedMetadata overall;

    public LeaderboardOptimisedMetadata team;

    public LeaderboardOptimisedMetadata country;
}
