package com.belsabex.api.request;

import com.belsabex.api.GetModel;
import com.belsabex.api.response.ProfileResponse;

public class ProfileRequest extends GetModel<ProfileResponse> {
    public ProfileRequest(String token) {
        super("profile");
    }

    @Override
    public ProfileResponse response(byte[] input) {
        String response = new String(input);

        return gson.fromJson(response, ProfileResponse.class);
    }
}
