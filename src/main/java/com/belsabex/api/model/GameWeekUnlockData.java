/*
 * Holds a game week number and a long until value.
 */
package com.belsabex.api.model;

public class GameWeekUnlockData {

	public int game_week;
	public long until;
}
