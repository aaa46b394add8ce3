/*
 * Loads the user's profile with the stored token and routes away from the current activity. On
 * success the profile is saved in Persistant and the next screen is the overview or setup
 * activity, depending on the profile's setup flag. On failure the user goes back to login with a
 * toast. The string parameters are not read.
 */
package com.belsabex.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belsabex.LoginActivity;
import com.belsabex.OverviewActivity;
import com.belsabex.SetupActivity;
import com.belsabex.api.RequestManager;
import com.belsabex.api.request.ProfileRequest;
import com.belsabex.api.response.ProfileResponse;
import com.belsabex.internal.Persistant;

public class FetchProfileTask extends AsyncTask<String, Integer, ProfileResponse> {

    private final Context context;

    /**
     * The context must be an Activity, since both outcomes cast it to finish it.
     */
    public FetchProfileTask(Context context) {
        this.context = context;
    }

    @Override
    protected ProfileResponse doInBackground(String... p) {
        ProfileResponse resp = null;
        try {
            // Persistant.tokenPair must be set before execution; a null pair throws here, is
            // caught, and is handled as a failure.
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
        if(resp != null && resp.success()) {
            // Stored first because the next line reads its setup flag.
            Persistant.profile = resp.profile;
            ((Activity) context).finish();
            
            Intent login_intent = new Intent(context, Persistant.profile.setup ? OverviewActivity.class : SetupActivity.class);
            context.startActivity(login_intent);
        } else {
        	((Activity) context).finish();
            Intent login_intent = new Intent(context, LoginActivity.class);
            context.startActivity(login_intent);
            Toast.makeText(context, "Error fetching profile, please try again", Toast.LENGTH_SHORT).show();
        }
    }
}
