/*
 * Parses a products reply and stores a copy of its tokens array in Facade.products. Failures are
 * ignored, keeping the previous products.
 */
package com.belsabex.api.v2.callback;

import com.belsabex.api.Facade;
import com.belsabex.api.response.ProductsResponse;
import com.belsabex.api.v2.APICallback;

public class ProductsCallback extends APICallback {

	@Override
	public void finished(final String json) {
		final ProductsResponse response = gson.fromJson(json, ProductsResponse.class);
		Facade.products = response.tokens.clone();
	}

	@Override
	public void error(final int opcode, final boolean fatal) {
	}

	@Override
	public void exception(final Exception ex) {
	}
}
