/*
 * Builds the POST to authenticate in one of two forms, a social id or an email and password. As a
 * side effect of construction it records the credentials used in Persistant. response parses the
 * reply body as an AuthenticationResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.PostModel;
import com.belsabex.api.response.AuthenticationResponse;
import com.belsabex.internal.Persistant;
import com.google.common.hash.Hashing;

/**
 * API End Point: /authenticate
 */
public class AuthenticationRequest extends PostModel<AuthenticationResponse> {

    public AuthenticationRequest(String uid, SocialType type) {
        super("authenticate");

        parameter("uid", uid);
        // Sent as the enum ordinal, so NONE is 0, TWITTER 1 and FACEBOOK 2; reordering SocialType
        // changes the values sent.
        parameter("social_type", type.ordinal());

        // For authentication requests we care about creds
        Persistant.socialType = type;
        Persistant.uid = uid;
        // A fresh two-slot array of nulls replaces any stored email and password.
        Persistant.credentials = new String[2];
    }

    public AuthenticationRequest(String email, String password) {
        super("authenticate");

        parameter("email", email);
        // The server receives the MD5 digest of the password's default-charset bytes as a
        // lowercase hex string.
        parameter("pass", Hashing.md5().hashBytes(password.getBytes()).toString());

        // This form leaves Persistant.socialType and uid untouched.
        Persistant.credentials = new String[]{email, new String(password.getBytes())};
    }

    @Override
    public AuthenticationResponse response(byte[] input) {
        return gson.fromJson(new String(input), AuthenticationResponse.class);
    }

    public enum SocialType {
        NONE, TWITTER, FACEBOOK
    }

}
