/*
 * Says which board to fetch (league, type, attribute) and holds its page and entry counts.
 */
package com.belsabex.api.leaderboard;

public class LeaderboardMetadata {

	public int league;
	public int pages;
	public LeaderboardType type;
	public int attribute;
	
	public int entries;
}
