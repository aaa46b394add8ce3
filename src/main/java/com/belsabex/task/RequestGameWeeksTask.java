/*
 * Fetches game-week data with a GET off the UI thread and returns null when the request throws.
 * Concrete subclasses decide what to do with the result in onPostExecute.
 */
package com.belsabex.task;

import android.os.AsyncTask;

import com.belsabex.api.RequestManager;
import com.belsabex.api.request.GameWeekDataRequest;
import com.belsabex.api.response.GameWeekDataResponse;

public abstract class RequestGameWeeksTask extends AsyncTask<GameWeekDataRequest, Void, GameWeekDataResponse> {


    @Override
    protected GameWeekDataResponse doInBackground(GameWeekDataRequest... p) {
        GameWeekDataResponse response = null;
        try {
            // Only the first request is sent.
            response = (GameWeekDataResponse) RequestManager.get(p[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    @Override
    public abstract void onPostExecute(GameWeekDataResponse response);
}
