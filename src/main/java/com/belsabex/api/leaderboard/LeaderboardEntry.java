/*
 * One leaderboard row: the user's names and id, points and rank, plus attribute and type codes.
 */
package com.belsabex.api.leaderboard;

public class LeaderboardEntry {

	public String first_name;
	public String last_name;
	public String username;
	public int user_id;
	public int points;
	public int rank;
	public int leaderboard_attribute;
	public int leaderboard_type;
	
}
