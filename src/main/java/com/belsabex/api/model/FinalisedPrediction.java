/*
 * A settled prediction for a game. Call resolve after the fields are filled: it turns the raw type
 * and booster ids into objects and resolves the game, which must not be null.
 */
package com.belsabex.api.model;

import com.belsabex.api.Facade;
import com.belsabex.api.prediction.PredictionType;

public class FinalisedPrediction {

	public int id;
	public Game game;
	public int home_score;
	public int away_score;
	
	private int booster_id;
	private int prediction_type;
	
	public PredictionType predictionType;
	public TokenBoost tokenBoost;
	public int rewarded_points;
	public int potential_points;

	public void resolve() {
		this.predictionType = PredictionType.getForType(prediction_type);
		this.tokenBoost = Facade.tokenBoostLookupTable.get(booster_id);
		this.game.resolve();
	}
}
