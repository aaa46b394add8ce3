/*
 * Retrieves team players with a background GET and turns any exception into a null result, which
 * the subclass's onPostExecute must handle.
 */
package com.belsabex.task;

import android.os.AsyncTask;

import com.belsabex.api.RequestManager;
import com.belsabex.api.request.TeamPlayersRequest;
import com.belsabex.api.response.TeamPlayersResponse;

public abstract class RequestPlayersTask extends AsyncTask<TeamPlayersRequest, Void, TeamPlayersResponse> {


    @Override
    protected TeamPlayersResponse doInBackground(TeamPlayersRequest... p) {
        TeamPlayersResponse response = null;
        try {
            response = (TeamPlayersResponse) RequestManager.get(p[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Stays protected here, whereas sibling tasks widen it to public.
     */
    @Override
    protected abstract void onPostExecute(TeamPlayersResponse response);
}
