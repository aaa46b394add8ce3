/*
 * GET for a single game by id: 42 requests game/42, and the body is parsed into a GameResponse.
 */
package com.belsabex.api.request;

import com.belsabex.api.GetModel;
import com.belsabex.api.response.GameResponse;

public class GameRequest extends GetModel<GameResponse> {

    public GameRequest(final int game) {
        super(String.format("game/%d", game));
    }

    @Override
    public GameResponse response(byte[] input) {
        return gson.fromJson(new String(input), GameResponse.class);
    }

}
