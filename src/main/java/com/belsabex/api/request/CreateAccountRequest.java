/*
 * POST to user built from nine positional values, paired in order with PARAMETER_NAMES, with the
 * reply parsed into a CreateAccountResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.PostModel;
import com.belsabex.api.response.CreateAccountResponse;

public class CreateAccountRequest extends PostModel<CreateAccountResponse> {

    private static String[] PARAMETER_NAMES = {"user", "pass", "first", "last", "email", "dob", "type", "social_id", "country"};

    public CreateAccountRequest(Object[] attributes) {
        super("user");

        // Any count other than nine throws, too many as well as too few; attributes[0] is sent as
        // user and attributes[8] as country.
        if (attributes.length != PARAMETER_NAMES.length) {
            throw new RuntimeException("Not enough attributes");
        }

        for (int i = 0; i < attributes.length; i++) {
            parameter(PARAMETER_NAMES[i], attributes[i]);
        }
    }

    @Override
    public CreateAccountResponse response(byte[] input) {
        return gson.fromJson(new String(input), CreateAccountResponse.class);
    }

}
