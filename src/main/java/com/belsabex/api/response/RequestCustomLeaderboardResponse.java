package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.model.CustomLeaderboard;

/**
 * RequestCustomLeaderboardResponse - Provides information about a custom leaderboard
 */
public class RequestCustomLeaderboardResponse extends APIResponse
{
    // ID, Members, unique passcode, owning user id, and name
    public int          leaderboard_id, owner;
    public int[]        members;
    public String       unique_passcode, name;
    /**
     * Copied into CustomLeaderboard.rank_for; the two names differ.
     */
    public int          ranked_for;

    /**
     * getLeaderboard() - Retrieves the leaderboard data in
     *  one stored instance of a custom leaderboard.
     */
    public CustomLeaderboard getLeaderboard()
    {
        // A new CustomLeaderboard is built on every call, but members is assigned by reference, so
        // both objects share one array and a change through either shows in the other.
        CustomLeaderboard leaderboard = new CustomLeaderboard();

        // Copy data
        leaderboard.leaderboard_id = leaderboard_id;
        leaderboard.members = members;
        leaderboard.unique_passcode = unique_passcode;
        leaderboard.owner = owner;
        leaderboard.name = name;
        leaderboard.rank_for = ranked_for;

        return leaderboard;
    }
}
