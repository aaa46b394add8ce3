/*
 * A user-made leaderboard with member ids and an owner. parameters returns a fixed first value,
 * the CUSTOM ordinal and leaderboard_id.
 */
package com.belsabex.api.model;

import com.belsabex.api.leaderboard.LeaderboardType;

public class CustomLeaderboard {

	public int leaderboard_id;
	public String name;
	public String unique_passcode;
	public int rank_for;
	
	public int[] members;
	public int owner;
	
	public Object[] parameters() {
		return new Object[]{ 420, LeaderboardType.CUSTOM.ordinal(), leaderboard_id };
	}
}
