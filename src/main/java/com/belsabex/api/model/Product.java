/*
 * Token pack with a store reference, string prices and a token amount.
 */
package com.belsabex.api.model;

public class Product {

	public int id;
	public String google_play_ref;
	public String gbp_price;
	public String usd_price;
	public int token_amount;
}
