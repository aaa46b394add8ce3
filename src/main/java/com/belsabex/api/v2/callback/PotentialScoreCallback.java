/*
 * Closes the progress dialog and passes the server's potential score to the open prediction
 * dialog; an error reply only closes the progress dialog. Both dialogs are used without null
 * checks, so both must be given.
 */
package com.belsabex.api.v2.callback;

import android.app.ProgressDialog;

import com.belsabex.api.response.PotentialScoreResponse;
import com.belsabex.api.v2.APICallback;
import com.belsabex.component.PredictionDialog;

public class PotentialScoreCallback extends APICallback {

	private final ProgressDialog dialog;
	private final PredictionDialog predictionDialog;

	public PotentialScoreCallback(ProgressDialog dialog, PredictionDialog predictionDialog) {
		this.dialog = dialog;
		this.predictionDialog = predictionDialog;
	}

	@Override
	public void finished(final String json) {
		// Cancelled before parsing, so the progress dialog is gone even if parsing fails.
		dialog.cancel();
		final PotentialScoreResponse response = gson.fromJson(json, PotentialScoreResponse.class);
		predictionDialog.updateScore(response.score);
	}

	@Override
	public void error(final int opcode, final boolean fatal) {
		dialog.cancel();
	}

	@Override
	public void exception(final Exception ex) {
	}
}
