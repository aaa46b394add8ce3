/*
 * GET for game-weeks that adds no parameters; the body is parsed into a GameWeekDataResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.GetModel;
import com.belsabex.api.response.GameWeekDataResponse;

public class GameWeekDataRequest extends GetModel<GameWeekDataResponse> {

    public GameWeekDataRequest() {
        super("game-weeks");
    }

    @Override
    public GameWeekDataResponse response(byte[] input) {
        return gson.fromJson(new String(input), GameWeekDataResponse.class);
    }

}
