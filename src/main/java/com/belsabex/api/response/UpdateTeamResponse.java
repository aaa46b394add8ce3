package com.belsabex.api.response;

import com.belsabex.api.APIResponse;

/**
 *  UpdateTeamResponse - A basic response indicating whether or 
 * not the request was carried out correctly.
 * 
 */
public class UpdateTeamResponse extends APIResponse 
{
	// Indicates whether or not team has been successfully updated
	public boolean success;
	
	/**
	 * Requires both the base success check and the team-update success flag from the body.
	 */
	@Override
	public boolean success() 
	{
		// Has request returned successfully?
		return super.success() && success;
	}
}
