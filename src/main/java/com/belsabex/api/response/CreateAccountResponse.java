package com.belsabex.api.response;

import com.belsabex.api.APIResponse;

/**
 *  CreateAccountResponse - A basic response indicating whether or 
 * not the account was successfully created.
 *
 */
public class CreateAccountResponse extends APIResponse 
{
	// Whether or not the account was created and the user's id
	private boolean success;
	public int uid;
	
	/**
	 * Both the base check and the body's own success flag must hold; an absent flag stays false.
	 */
	@Override
	public boolean success ()
	{
		// Has request returned successfully?		
		return super.success() && success;
	}
}
