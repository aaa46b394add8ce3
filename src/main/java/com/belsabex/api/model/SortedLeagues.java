/*
 * A named group of leagues.
 */
package com.belsabex.api.model;

public class SortedLeagues {

	public String name;
	public League[] leagues;
	
}
