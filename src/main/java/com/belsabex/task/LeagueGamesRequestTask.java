/*
 * Runs a league-games GET in the background, printing any exception so the result becomes null,
 * and lets subclasses consume the response.
 */
package com.belsabex.task;

import android.os.AsyncTask;

import com.belsabex.api.RequestManager;
import com.belsabex.api.request.LeagueGamesRequest;
import com.belsabex.api.response.LeagueGamesResponse;

public abstract class LeagueGamesRequestTask extends AsyncTask<LeagueGamesRequest, Void, LeagueGamesResponse> {

	@Override
	protected LeagueGamesResponse doInBackground(LeagueGamesRequest... p) {
		LeagueGamesResponse response = null;
		try {
			response = (LeagueGamesResponse) RequestManager.get(p[0]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}

	/**
	 * Declared public, widening AsyncTask's protected method.
	 */
	@Override
	public abstract void onPostExecute(LeagueGamesResponse response);
}
