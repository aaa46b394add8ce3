/*
 * Holds one value, the next available game week.
 */
package com.belsabex.api.model;

public class ActiveGameWeekData {

	public int next_available_week;
	
}
