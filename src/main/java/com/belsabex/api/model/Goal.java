/*
 * One goal: game and player ids, and an own flag stored as an int.
 */
package com.belsabex.api.model;

public class Goal {
	
	public int id;
	public int game_id;
	public int player_id;
	public int own;
}
