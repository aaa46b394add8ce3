/*
 * Fetches predictions with a GET off the UI thread. Subclasses implement onPostExecute and must
 * handle a null response, which signals any failure.
 */
package com.belsabex.task;

import android.os.AsyncTask;

import com.belsabex.api.RequestManager;
import com.belsabex.api.request.GetPredictionsRequest;
import com.belsabex.api.response.GetPredictionsResponse;

public abstract class GetPredictionsTask extends AsyncTask<GetPredictionsRequest, Void, GetPredictionsResponse> {

	@Override
	protected GetPredictionsResponse doInBackground(GetPredictionsRequest... p) {
		GetPredictionsResponse response = null;
		try {
			// Only p[0] is used, and extra requests are ignored.
			response = (GetPredictionsResponse) RequestManager.get(p[0]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}

	@Override
	public abstract void onPostExecute(GetPredictionsResponse response);
}
