// Stand-in for the Flurry analytics SDK: only the calls this app makes; every one does nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    /**
     * Ignores the key, unlike Flurry, which uses it to start reporting to its servers.
     */
    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onPageView() {
    }

    public static void logEvent(String eventName) {
    }
}
