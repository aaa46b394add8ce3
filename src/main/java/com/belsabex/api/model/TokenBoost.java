/*
 * Booster with a name, boost amount and point cost, looked up by id in FinalisedPrediction.
 */
package com.belsabex.api.model;

public class TokenBoost {

	public int id;
	public String name;
	public int boost;
	public int point_cost;
}
