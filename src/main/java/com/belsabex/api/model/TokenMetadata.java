/*
 * Token pack data: SKU, amount, and prices as doubles.
 */
package com.belsabex.api.model;

public class TokenMetadata {

	public int id;
	public String sku;
	public int token_amount;
	public double gbp_price;
	public double usd_price;
}
