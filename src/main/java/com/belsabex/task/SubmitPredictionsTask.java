/*
 * Bundles all given game predictions into one request, posts it in the background, and hands the
 * response to the subclass. The response is null on any error.
 */
package com.belsabex.task;

import android.os.AsyncTask;

import com.belsabex.api.RequestManager;
import com.belsabex.api.prediction.GamePrediction;
import com.belsabex.api.request.SubmitPredictionsRequest;
import com.belsabex.api.response.SubmitPredictionsResponse;

public abstract class SubmitPredictionsTask extends AsyncTask<GamePrediction, Void, SubmitPredictionsResponse> {

	@Override
	protected SubmitPredictionsResponse doInBackground(GamePrediction... p) {
		SubmitPredictionsResponse response = null;
		try {
			SubmitPredictionsRequest req = new SubmitPredictionsRequest(p);
			// Marked as JSON before posting, unlike the other task requests here.
			req.setJson(true);
			response = (SubmitPredictionsResponse) RequestManager.post(req);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}

	@Override
	public abstract void onPostExecute(SubmitPredictionsResponse response);
}
