package com.belsabex.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsabex.SplashScreenActivity;

/**
 * Used for loading and validating stored credentials in {@link android.content.SharedPreferences}
 */
public class Credentials {

    /**
     * Checks if the user has a non-empty username/password pair stored in the {@link android.content.SharedPreferences}
     * @param context is the activity for which the check is to be called from
     * @return true if both a username and a password are stored
     */
    public static boolean hasLoginCredentials(Context context) {
        SharedPreferences prefs = getPreferences(context);

        String username = prefs.getString("stored_username", "");
        String password = prefs.getString("stored_password", "");

        // Missing keys default to "", so absent and empty values both count as having no
        // credentials.
        return !username.isEmpty() && !password.isEmpty();
    }

    /**
     * Returns an empty string when no username is stored.
     */
    public static String getUsername(Context context) {
        return getPreferences(context).getString("stored_username", "");
    }

    public static String getPassword(Context context) {
        return getPreferences(context).getString("stored_password", "");
    }

    private static SharedPreferences getPreferences(final Context context) {
        // The preferences file is named after SplashScreenActivity's simple name. Renaming that
        // class would read from a different, empty file.
        return context.getSharedPreferences(SplashScreenActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }
}
