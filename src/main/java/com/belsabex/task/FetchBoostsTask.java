/*
 * Fetches boosts with a GET in the background, then passes the response's boosts to
 * Facade.populate on the UI thread.
 */
package com.belsabex.task;

import android.os.AsyncTask;

import com.belsabex.api.Facade;
import com.belsabex.api.RequestManager;
import com.belsabex.api.request.BoostsRequest;
import com.belsabex.api.response.BoostsResponse;

public class FetchBoostsTask extends AsyncTask<BoostsRequest, Void, BoostsResponse> {

    @Override
    protected BoostsResponse doInBackground(BoostsRequest... params) {
        BoostsResponse response = null;
        try {
            response = (BoostsResponse) RequestManager.get(params[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(BoostsResponse response) {
    	// On failure the response is null, so populate is skipped.
    	if (response != null) {
    		Facade.populate(response.boosts);
    	}
    }
}
