/*
 * Wraps a MakePredictionManager so that each run calls its refreshDynamicContent, letting that
 * refresh go wherever a Runnable is accepted.
 */
package com.belsabex.scene.prediction;

import com.belsabex.scene.impl.MakePredictionManager;

public class RefreshGamesTask implements Runnable {
	private final MakePredictionManager manager;
	
	public RefreshGamesTask(MakePredictionManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void run() {
		manager.refreshDynamicContent();
	}
}
