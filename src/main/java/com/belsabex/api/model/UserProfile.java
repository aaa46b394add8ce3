/*
 * The user's profile: team, tokens, points, unlocked and custom league ids, country, game week and
 * flags.
 */
package com.belsabex.api.model;

public class UserProfile implements Cloneable {

	public Team team;
	public int gold_tokens;
	public String username;
	public int points;
	public int[] unlocked_leagues;
	public int games_won;
	public int games_played;
	public String ranking;
	public int[] custom_leagues;
	public int country_id;
	public boolean setup;
	public int game_week;
	public boolean rookie_reward;
	
	public UserProfile()
	{
		// custom_leagues starts as an empty array, not null.
		custom_leagues = new int[0];
	}
	
	@Override
	public UserProfile clone() throws CloneNotSupportedException {
		
		// super.clone copies fields shallowly, so the copy shares team and the arrays with the
		// original.
		return (UserProfile)super.clone();
	}
}
