/*
 * Handles the reply to a profile request. The JSON is parsed into Persistant.profile, and a
 * profile that is not yet set up sends the user to SetupActivity. Otherwise, when a log-in chain
 * or a leaderboard refresh was asked for, it creates a leaderboard for each unlocked league, runs
 * an optional unlock callback and then starts the custom-leaderboards request. The splash screen's
 * status text is updated whenever that screen exists.
 */
package com.belsabex.api.v2.callback;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.belsabex.R;
import com.belsabex.SetupActivity;
import com.belsabex.SplashScreenActivity;
import com.belsabex.api.RequestManager;
import com.belsabex.api.leaderboard.LeaderboardManager;
import com.belsabex.api.response.ProfileResponse;
import com.belsabex.api.v2.APICallback;
import com.belsabex.internal.Persistant;

import org.apache.http.client.ClientProtocolException;

public class ProfileCallback extends APICallback {
    private final boolean loginChain;
    /**
     * Optional follow-up, set with setUnlockCallback before finished runs; it is called with a
     * null response once the leaderboards are created.
     */
    private APICallback unlockCallback;
    private final boolean refreshLeaderboards;
    private final boolean refreshCustoms;
    private final ProgressDialog dialog;
    private final Context context;

    /**
     * Shorthand that always refreshes custom leaderboards.
     */
    public ProfileCallback(boolean loginChain, boolean refreshLeaderboards, Context context, ProgressDialog dialog) {
        this(loginChain, refreshLeaderboards, true, context, dialog);
    }

    public ProfileCallback(boolean loginChain, boolean refreshLeaderboards, boolean refreshCustoms, Context context, ProgressDialog dialog) {
        super();
        this.loginChain = loginChain;
        this.refreshLeaderboards = refreshLeaderboards;
        this.refreshCustoms = refreshCustoms;
        this.dialog = dialog;
        this.context = context;
        if (SplashScreenActivity.get() != null) {
            SplashScreenActivity.get().updateText(R.string.fetching_profile);
        }
    }

    @Override
    public void finished(String response) {
        if (response != null) {
            ProfileResponse resp = gson.fromJson(response, ProfileResponse.class);
            Persistant.profile = resp.profile;
            // An unfinished profile sends the user to setup and returns before any leaderboard
            // work. A null response skips parsing and goes on with whatever Persistant.profile
            // already holds.
            if (!Persistant.profile.setup) {
                Intent intent = new Intent(context, SetupActivity.class);
                // NEW_TASK lets startActivity work when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }
        // With neither flag set, finished does nothing more after storing the profile.
        if (loginChain || refreshLeaderboards) {
            for (int league : Persistant.profile.unlocked_leagues) {
                LeaderboardManager.get().create(league);
            }
            // Its finished ignores the response and only starts the custom-leaderboards request,
            // passing loginChain on to CustomLeaderboardsCallback; its error and exception do
            // nothing.
            APICallback callback = new APICallback() {
                @Override
                public void error(int opcode, boolean fatal) {

                }

                @Override
                public void exception(Exception e) {

                }

                @Override
                public void finished(String response) {
                    try {
                        if (SplashScreenActivity.get() != null) {
                            SplashScreenActivity.get().updateText(R.string.fetching_custom_leaderboards);
                        }
                        RequestManager.get("custom-leaderboards").get().async().callback(new CustomLeaderboardsCallback(dialog, context, loginChain)).execute();
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    }
                }
            };
            if (getUnlockCallback() != null) {
                getUnlockCallback().finished(null);
            }
            // Calling finished(null) directly starts the custom fetch now; with refreshCustoms
            // false the chain stops after the unlock callback.
            if (refreshCustoms) {
                callback.finished(null);
            }
            return;
        }
    }

    @Override
    public void error(int opcode, boolean fatal) {
        // A log-in that cannot get its profile tells the user and closes the splash screen.
        if (loginChain && SplashScreenActivity.get() != null) {
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            SplashScreenActivity.get().finish();
        }
    }

    /**
     * An exception is handled as a fatal error with opcode 0, so it too shows a toast only during
     * a log-in chain.
     */
    @Override
    public void exception(Exception e) {
        e.printStackTrace();
        error(0, true);
    }

    public APICallback getUnlockCallback() {
        return unlockCallback;
    }

    public void setUnlockCallback(APICallback unlockCallback) {
        this.unlockCallback = unlockCallback;
    }
}
