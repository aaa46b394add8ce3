/*
 * Parses a league games reply, the same response type GamesCallback reads, and passes its games to
 * Facade.populate. Errors and exceptions are ignored.
 */
package com.belsabex.api.v2.callback;

import com.belsabex.api.Facade;
import com.belsabex.api.response.LeagueGamesResponse;
import com.belsabex.api.v2.APICallback;

public class LeagueGamesCallback extends APICallback {

	@Override
	public void finished(final String json) {
		LeagueGamesResponse resp = gson.fromJson(json, LeagueGamesResponse.class);
		Facade.populate(resp.games);
	}

	@Override
	public void error(final int opcode, final boolean fatal) {
	}

	@Override
	public void exception(final Exception ex) {
	}
}
