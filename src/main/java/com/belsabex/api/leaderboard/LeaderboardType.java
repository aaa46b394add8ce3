/*
 * Leaderboard kinds. Their ordinal() goes into request parameters, so reordering them changes the
 * requests.
 */
package com.belsabex.api.leaderboard;

public enum LeaderboardType {
	OVERALL,
	COUNTRY,
	TEAM,
	CUSTOM;
}
