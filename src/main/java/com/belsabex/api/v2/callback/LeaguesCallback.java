/*
 * Parses a leagues reply and hands its leagues array to Facade.populate. Error replies and
 * exceptions are ignored, so earlier league data stays.
 */
package com.belsabex.api.v2.callback;

import com.belsabex.api.Facade;
import com.belsabex.api.response.LeagueResponse;
import com.belsabex.api.v2.APICallback;

public class LeaguesCallback extends APICallback {

	@Override
	public void finished(final String json) {
		final LeagueResponse resp = gson.fromJson(json, LeagueResponse.class);
		Facade.populate(resp.leagues);
	}

	@Override
	public void error(final int opcode, final boolean fatal) {
	}

	@Override
	public void exception(final Exception ex) {
	}
}
