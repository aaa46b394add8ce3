/*
 * Parses a goals reply and passes its goals to Facade together with the game id given at
 * construction, so each instance serves one game's request; failures are ignored.
 */
package com.belsabex.api.v2.callback;

import com.belsabex.api.Facade;
import com.belsabex.api.response.GameGoalsResponse;
import com.belsabex.api.v2.APICallback;

public class GameGoalsCallback extends APICallback {

	private final int game;
	
	public GameGoalsCallback(int game) {
		this.game = game;
	}
	
	@Override
	public void finished(final String json) {
		GameGoalsResponse resp = gson.fromJson(json, GameGoalsResponse.class);
		Facade.populate(game, resp.goals);		
	}

	@Override
	public void error(final int opcode, final boolean fatal) {
	}

	@Override
	public void exception(final Exception ex) {
	}
}
