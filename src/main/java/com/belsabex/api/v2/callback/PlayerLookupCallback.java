/*
 * Parses a team players reply and hands its players array to Facade.populate for lookup. Error
 * replies and exceptions are ignored, leaving earlier player data in place.
 */
package com.belsabex.api.v2.callback;

import com.belsabex.api.Facade;
import com.belsabex.api.model.Player;
import com.belsabex.api.response.TeamPlayersResponse;
import com.belsabex.api.v2.APICallback;

public class PlayerLookupCallback extends APICallback {

	@Override
	public void finished(final String json) {
		final TeamPlayersResponse response = gson.fromJson(json, TeamPlayersResponse.class);
		final Player[] players = response.players;
		Facade.populate(players);
	}

	@Override
	public void error(final int opcode, final boolean fatal) {
	}

	@Override
	public void exception(final Exception ex) {
	}
}
