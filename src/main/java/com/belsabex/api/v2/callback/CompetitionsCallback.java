/*
 * Parses a competitions reply and hands its competitions to Facade.populate. Error replies and
 * exceptions do nothing, so earlier competition data stays as it was.
 */
package com.belsabex.api.v2.callback;

import com.belsabex.api.Facade;
import com.belsabex.api.response.CompetitionsResponse;
import com.belsabex.api.v2.APICallback;

public class CompetitionsCallback extends APICallback {

	@Override
	public void finished(final String json) {
		CompetitionsResponse resp = gson.fromJson(json, CompetitionsResponse.class);
		Facade.populate(resp.competitions);
	}

	@Override
	public void error(final int opcode, final boolean fatal) {
	}

	@Override
	public void exception(final Exception ex) {
	}
}
