/*
 * GET for the boosts endpoint; response decodes the body with the default charset and parses it
 * into a BoostsResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.GetModel;
import com.belsabex.api.response.BoostsResponse;

public class BoostsRequest extends GetModel<BoostsResponse> {

    public BoostsRequest() {
        super("boosts");
    }

    @Override
    public BoostsResponse response(byte[] input) {
        return gson.fromJson(new String(input), BoostsResponse.class);
    }

}
