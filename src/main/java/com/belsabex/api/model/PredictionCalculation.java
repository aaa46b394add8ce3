/*
 * Prediction values for Gson, with type and booster written under the keys prediction_type and
 * booster. The scores are Integer, so they can be null, and Gson leaves null fields out by
 * default.
 */
package com.belsabex.api.model;

import com.google.gson.annotations.SerializedName;

public class PredictionCalculation {

	public Integer home_score;
	public Integer away_score;
	public PlayerPredictionEntry[] prediction_scorers = null;
	@SerializedName("prediction_type")
	private int type;
	@SerializedName("booster")
	private int booster;
	
	public PredictionCalculation(int type, int multi){
		this.type = type;
		this.booster = multi;
	}
	
	public static class PlayerPredictionEntry {
		
		public int prediction_goals;
		public int prediction_multiplier;
	}
}
