// Stand-in for the NativeX monetization (ads) SDK: only the calls this app makes; no ads are
// shown and nothing is contacted. It only remembers that a session was created.
package com.nativex.monetization;

import android.content.Context;

public final class MonetizationManager {

    private static volatile boolean initialized;

    private MonetizationManager() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** The app passes null as the listener; it is ignored. */
    public static void createSession(Context context, String appId, Object sessionListener) {
        initialized = true;
    }
}
