/*
 * Sends a game GET request in the background. Subclasses handle the response, which is null on any
 * error.
 */
package com.belsabex.task;

import android.os.AsyncTask;

import com.belsabex.api.RequestManager;
import com.belsabex.api.request.GameRequest;
import com.belsabex.api.response.GameResponse;

public abstract class GameRequestTask extends AsyncTask<GameRequest, Void, GameResponse> {

	@Override
	protected GameResponse doInBackground(GameRequest... p) {
		GameResponse response = null;
		try {
			// Only the first request argument is sent.
			response = (GameResponse) RequestManager.get(p[0]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}

	@Override
	public abstract void onPostExecute(GameResponse response);
}
