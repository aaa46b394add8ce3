/*
 * League record: names, image, active week, cost, and country and competition ids.
 */
package com.belsabex.api.model;

public class League {

	public int id;
	public String name;
	public String friendly_name;
	public String image;
	public int active_week;
	public int cost;
	public int country;
	public int competition;
	
}
