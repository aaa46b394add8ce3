package com.belsabex.api.response;

import com.belsabex.Constants;
import com.belsabex.api.APIResponse;

/**
 * AuthenticationResponse - Provides a user token for use with authenticated
 * requests
 */
public class AuthenticationResponse extends APIResponse
{
    // User token, uid
    public String       token;
    public int          uid;
    private boolean     register;

    /**
     * Success here is opcode 4 alone; super.success() is not consulted, so any other opcode, 2
     * included, counts as a failed authentication.
     */
    @Override
    public boolean success()
    {
        // Has authenticated?
        return super.opcode == Constants.OPCODE_SUCCESS;
    }

    /**
     * If the account is newly registered.
     * @return
     *  True if account is newly registered, false otherwise.
     */
    public boolean isRegister()
    {
        return register;
    }

    /**
     * Sets whether the account is newly registered.
     * @param register
     *  True if account is newly registered, false otherwise
     */
    public void setRegister(boolean register)
    {
        this.register = register;
    }
}
