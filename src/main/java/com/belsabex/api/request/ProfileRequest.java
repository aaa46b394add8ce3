/*
 * GET for profile that adds no parameters of its own; the body is parsed into a ProfileResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.GetModel;
import com.belsabex.api.response.ProfileResponse;

public class ProfileRequest extends GetModel<ProfileResponse> {
    public ProfileRequest(String token) {
        super("profile");
    }

    @Override
    public ProfileResponse response(byte[] input) {
        return gson.fromJson(new String(input), ProfileResponse.class);
    }
}
