package com.belsabex.internal;

import com.belsabex.PushNotification;
import com.belsabex.api.Facade;
import com.belsabex.api.model.GameWeek;
import com.belsabex.api.model.UserProfile;
import com.belsabex.api.prediction.PredictionManager;
import com.belsabex.api.request.AuthenticationRequest;

import org.brickred.socialauth.Profile;

/**
 * Process-wide static state for the logged-in session. clear() resets all of it on logout.
 */
public class Persistant {

    /**
     * The team colour selected by the user
     */
    public static int team_colour = -1;

    /**
     * The Facebook/Twitter profile of the user if one has been logged in
     */
    public static Profile socialProfile;

    /**
     * The tokenpair for the current user
     */
    public static UIDTokenPair tokenPair;

    /**
     * The UID of the current logged in user
     */
    public static String uid;

    /**
     * The type of social login to authenticate with
     */
    public static AuthenticationRequest.SocialType socialType;

    /**
     * The {@link GameWeek}s
     */
    public static GameWeek[] gameWeeks;

    /**
     * The credentials of the user if logged in
     * 0 = username
     * 1 = password
     */
    public static String[] credentials = new String[2];


    /**
     * GCM registration ID
     */
    public static String gcmId;

    /**
     * Our notification handler for Push notification events
     */
    public static PushNotification notification;


    /**
     * Clear's all storage for logging out the user
     */
    public static void clear() {
        gcmId = null;
        socialProfile = null;
        tokenPair = null;
        profile = null;
        uid = null;
        socialType = null;
        team_colour = -1;
        gameWeeks = null;
        // A fresh two-slot array replaces the old one instead of null, so indexes 0 and 1 remain
        // usable after logout.
        credentials = new String[2];

        // Prediction state belongs to the user as well, so it is cleared with the session.
        PredictionManager.get().clear();
        Facade.customLeaderboardLookup.clear();
        Facade.lastActivePrediction.clear();
    }

    /**
     * Reset to null by clear() together with the other session fields.
     */
    public static UserProfile profile;
    public static UserProfile profile() {
        return profile;
    }
}
