/*
 * Stores the fetched predictions in PredictionManager. As the last step of the log-in chain, it
 * opens the overview screen or, on failure, shows an error and closes the splash screen. When
 * chained, SplashScreenActivity.get must return a live screen.
 */
package com.belsabex.api.v2.callback;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.belsabex.OverviewActivity;
import com.belsabex.R;
import com.belsabex.SplashScreenActivity;
import com.belsabex.api.prediction.PredictionManager;
import com.belsabex.api.response.GetPredictionsResponse;
import com.belsabex.api.v2.APICallback;

public class PredictionsCallback extends APICallback {

	private final Context context;
	private final boolean loginChained;

	public PredictionsCallback(Context context, boolean chain) {
		this.context = context;
		loginChained = chain;
	}

	@Override
	public void finished(final String json) {
		final GetPredictionsResponse predictionsResponse = gson.fromJson(json, GetPredictionsResponse.class);
		PredictionManager.get().put(predictionsResponse.predictions);

		if (loginChained) {
			final Intent intent = new Intent(SplashScreenActivity.get(), OverviewActivity.class);
			// Needed because the given context need not be an activity, and Android requires a new
			// task to start an activity from any other context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	public void error(final int opcode, final boolean fatal) {
		// A log-in that cannot get its predictions tells the user and closes the splash screen.
		if (loginChained) {
			Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
			SplashScreenActivity.get().finish();
		}
	}

	@Override
	public void exception(final Exception ex) {
		// Runs the same path as an error reply.
		error(0, true);
	}
}
