/*
 * GET for leagues/sorted-country that adds no parameters; the body is parsed into a
 * SortedLeaguesResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.GetModel;
import com.belsabex.api.response.SortedLeaguesResponse;

public class SortedLeaguesRequest extends GetModel<SortedLeaguesResponse> {

    public SortedLeaguesRequest() {
        super("leagues/sorted-country");
    }

    @Override
    public SortedLeaguesResponse response(byte[] input) {
        return gson.fromJson(new String(input), SortedLeaguesResponse.class);
    }

}
