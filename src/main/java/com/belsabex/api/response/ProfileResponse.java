package com.belsabex.api.response;

import com.belsabex.api.APIResponse;
import com.belsabex.api.model.UserProfile;

/**
 * ProfileResponse - Provides information about a user's profile.
 */
public class ProfileResponse extends APIResponse
{
    // The profile
    public UserProfile  profile;
}
