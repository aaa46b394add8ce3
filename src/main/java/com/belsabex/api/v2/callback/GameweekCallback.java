/*
 * Parses a game-week reply and replaces Persistant.gameWeeks with its weeks array, so the latest
 * reply wins. Failures do nothing, leaving the previous value in place.
 */
package com.belsabex.api.v2.callback;

import com.belsabex.api.response.GameWeekDataResponse;
import com.belsabex.api.v2.APICallback;
import com.belsabex.internal.Persistant;

public class GameweekCallback extends APICallback {
	@Override
	public void finished(final String json) {
		final GameWeekDataResponse gameWeekResponse = gson.fromJson(json, GameWeekDataResponse.class);
		Persistant.gameWeeks = gameWeekResponse.weeks;
	}

	@Override
	public void error(final int opcode, final boolean fatal) {
	}

	@Override
	public void exception(final Exception ex) {
	}

}
