/*
 * Reloads the profile with the stored token in the background. On the UI thread it stores the
 * profile in Persistant and, if the overview activity is currently showing the dashboard scene,
 * refreshes it. Failures show a toast.
 */
package com.belsabex.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belsabex.OverviewActivity;
import com.belsabex.api.RequestManager;
import com.belsabex.api.request.ProfileRequest;
import com.belsabex.api.response.ProfileResponse;
import com.belsabex.internal.Persistant;
import com.belsabex.scene.SceneManager;
import com.belsabex.scene.impl.DashboardManager;

public class RefreshDashboardTask extends AsyncTask<String, Integer, ProfileResponse> {

	private final Context context;

	public RefreshDashboardTask(Context context) {
		this.context = context;
	}

	@Override
	protected ProfileResponse doInBackground(String... p) {
		ProfileResponse resp = null;
		try {
			final ProfileRequest req = new ProfileRequest(
					Persistant.tokenPair.token()
					);
			resp = (ProfileResponse) RequestManager.get(req);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resp;
	}

	@Override
	protected void onPostExecute(ProfileResponse resp) {
		// Returning early keeps the cached profile unchanged when the fetch throws or the server
		// reports failure.
		if(resp == null || !resp.success()) {
			Toast.makeText(context, "Error fetching profile", Toast.LENGTH_SHORT).show();
			return;
		}
		Persistant.profile = resp.profile;
		// OverviewActivity.get() must return an instance here. Scenes other than the dashboard are
		// not refreshed.
		SceneManager manager = OverviewActivity.get().getCurrentManager();
		if(manager instanceof DashboardManager) {
			DashboardManager dash = (DashboardManager) manager;
			dash.refresh(false);
		}
	}
}
