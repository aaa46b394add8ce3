/*
 * Looks up teams for a league with a GET off the UI thread. A thrown exception is printed and
 * becomes a null response, which the subclass's onPostExecute receives.
 */
package com.belsabex.task;

import android.os.AsyncTask;

import com.belsabex.api.RequestManager;
import com.belsabex.api.request.TeamsByLeagueRequest;
import com.belsabex.api.response.TeamsByLeagueResponse;

public abstract class RequestTeamsByLeagueTask extends AsyncTask<TeamsByLeagueRequest, Void, TeamsByLeagueResponse> {

    @Override
    protected TeamsByLeagueResponse doInBackground(TeamsByLeagueRequest... p) {
        TeamsByLeagueResponse response = null;
        try {
            // Request arguments beyond the first are ignored.
            response = (TeamsByLeagueResponse) RequestManager.get(p[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    @Override
    public abstract void onPostExecute(TeamsByLeagueResponse response);
}
