/*
 * Opens a MyPredictionDialog for the stored prediction once its request succeeds; the reply body
 * is never read, so only success matters. Error replies and exceptions show nothing.
 */
package com.belsabex.api.v2.callback;

import android.content.Context;

import com.belsabex.api.prediction.SubmittedPrediction;
import com.belsabex.api.v2.APICallback;
import com.belsabex.component.MyPredictionDialog;

public class OpenMyPredictionPopupCallback extends APICallback {

	private final Context context;
	private final SubmittedPrediction prediction;

	public OpenMyPredictionPopupCallback(final Context context, final SubmittedPrediction prediction) {
		this.context = context;
		this.prediction = prediction;
	}

	@Override
	public void finished(String json) {
		new MyPredictionDialog(context, prediction).show();
	}

	@Override
	public void error(int opcode, boolean fatal) {
	}

	@Override
	public void exception(Exception ex) {
	}
}
