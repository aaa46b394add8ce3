/*
 * GET for tokens that adds no parameters; the body is parsed into a TokenMetadataResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.GetModel;
import com.belsabex.api.response.TokenMetadataResponse;

public class TokenMetadataRequest extends GetModel<TokenMetadataResponse> {

    public TokenMetadataRequest() {
        super("tokens");
    }

    @Override
    public TokenMetadataResponse response(byte[] input) {
        return gson.fromJson(new String(input), TokenMetadataResponse.class);
    }

}
