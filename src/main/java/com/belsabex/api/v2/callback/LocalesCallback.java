/*
 * Parses a locales reply and hands its countries array to Facade.populate. Error replies and
 * exceptions are ignored, so earlier country data stays.
 */
package com.belsabex.api.v2.callback;

import com.belsabex.api.Facade;
import com.belsabex.api.response.LocalesResponse;
import com.belsabex.api.v2.APICallback;

public class LocalesCallback extends APICallback {

	@Override
	public void finished(final String json) {
		LocalesResponse resp = gson.fromJson(json, LocalesResponse.class);
		Facade.populate(resp.countries);
	}

	@Override
	public void error(final int opcode, final boolean fatal) {
	}

	@Override
	public void exception(final Exception ex) {
	}
}
