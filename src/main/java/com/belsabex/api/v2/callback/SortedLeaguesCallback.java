/*
 * Parses the sorted-leagues JSON and passes it to Facade.populate; its error and exception
 * handlers do nothing, so failures are dropped.
 */
package com.belsabex.api.v2.callback;

import com.belsabex.api.Facade;
import com.belsabex.api.response.SortedLeaguesResponse;
import com.belsabex.api.v2.APICallback;

public class SortedLeaguesCallback extends APICallback {
    @Override
    public void error(int opcode, boolean fatal) {

    }

    @Override
    public void exception(Exception e) {

    }

    @Override
    public void finished(String response) {
        SortedLeaguesResponse resp = gson.fromJson(response, SortedLeaguesResponse.class);
        Facade.populate(resp);
    }
}
