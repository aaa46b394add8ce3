/*
 * Player record with team, country, shirt number, position and names.
 */
package com.belsabex.api.model;

public class Player {
	
	public int id;
	public int team_id;
	public int country_id;
	public int jersey_num;
	public int position;
	public String first_name;
	public String last_name;
	public String known_name;
	
	/**
	 * Returns known_name if it is set, otherwise last_name, even when last_name is null too.
	 */
	public String displayName(){ return known_name != null ? known_name : last_name; }
}
