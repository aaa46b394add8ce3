/*
 * Parses a boosts reply and hands its boosts array to Facade.populate. Error replies and
 * exceptions are ignored, leaving any earlier data unchanged.
 */
package com.belsabex.api.v2.callback;

import com.belsabex.api.Facade;
import com.belsabex.api.response.BoostsResponse;
import com.belsabex.api.v2.APICallback;

public class BoostsCallback extends APICallback {

	@Override
	public void finished(final String json) {
		final BoostsResponse boosts = gson.fromJson(json, BoostsResponse.class);
		Facade.populate(boosts.boosts);
	}

	@Override
	public void error(final int opcode, final boolean fatal) {
	}

	@Override
	public void exception(final Exception ex) {
	}
}
