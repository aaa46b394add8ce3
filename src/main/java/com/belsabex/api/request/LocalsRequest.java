/*
 * GET for user-countries that adds no parameters; its body is parsed into a LocalesResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.GetModel;
import com.belsabex.api.response.LocalesResponse;

public class LocalsRequest extends GetModel<LocalesResponse> {

    public LocalsRequest() {
        super("user-countries");
    }

    @Override
    public LocalesResponse response(byte[] input) {
        return gson.fromJson(new String(input), LocalesResponse.class);
    }

}
