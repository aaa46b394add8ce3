/*
 * Sends a team update as a PUT request in the background and leaves result handling to subclasses.
 * A thrown exception yields a null response.
 */
package com.belsabex.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belsabex.api.RequestManager;
import com.belsabex.api.model.Team;
import com.belsabex.api.request.UpdateTeamRequest;
import com.belsabex.api.response.UpdateTeamResponse;

public abstract class UpdateTeamTask extends AsyncTask<Team, Void, UpdateTeamResponse> {

    private final Context context;

    public UpdateTeamTask(Context context) {
        this.context = context;
    }

    @Override
    protected UpdateTeamResponse doInBackground(Team... teams) {
        UpdateTeamResponse response = null;
        try {
            // Uses PUT rather than GET or POST, and only teams[0] is wrapped in the request.
            response = (UpdateTeamResponse) RequestManager.put(new UpdateTeamRequest(teams[0]));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    @Override
    protected abstract void onPostExecute(UpdateTeamResponse response);
}
