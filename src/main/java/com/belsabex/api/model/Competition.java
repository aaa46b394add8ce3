/*
 * Competition record: id, passcode, rank_for value and leaderboard name.
 */
package com.belsabex.api.model;

public class Competition {

	public int id;
	public String unique_passcode;
	public int rank_for;
	public String leaderboard_name;
	
}
