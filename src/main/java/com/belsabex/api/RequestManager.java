/*
 * Runs the request models against the server with retries and keeps a registry of EndpointManager
 * objects keyed by endpoint path template. post(), get() and put() call the model's execute() up
 * to MAX_RETRIES times. They return the model's decoded reply for the first HTTP 200 and throw
 * once every attempt has returned another status. The base URL for every model comes from a system
 * property with a built-in default, read once when the class loads.
 */
package com.belsabex.api;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import com.belsabex.api.v2.EndpointManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public class RequestManager {

    /**
     * Counts total attempts, not extra retries, so each request makes at most five calls.
     */
    public static final int MAX_RETRIES = 5;

    /**
     * Read once at class load, so setting the "belsabex.api" property later has no effect; each
     * model prefixes its endpoint with this value in its constructor.
     */
    public static final String BASE_URL = System.getProperty("belsabex.api", "https://api.matchday.example/");

    @SuppressLint("UseSparseArrays")
    private static final SparseArray<Boolean> retries = new SparseArray<Boolean>();

    static {
        retries.put(3, Boolean.TRUE);
    }

    private static final JsonParser parser = new JsonParser();

    /**
     * Keys are the same strings passed to each EndpointManager, placeholders included, so lookups
     * must use the unformatted template such as "games/%d".
     */
    private static final Map<String, EndpointManager> managers = new HashMap<String, EndpointManager>();

    static {
        managers.put("boosts", new EndpointManager("boosts"));
        managers.put("leagues", new EndpointManager("leagues"));
        managers.put("user-countries", new EndpointManager("user-countries"));
        managers.put("leagues/sorted-country", new EndpointManager("leagues/sorted-country"));
        managers.put("authenticate", new EndpointManager("authenticate"));
        managers.put("profile", new EndpointManager("profile"));
        managers.put("custom-leaderboards", new EndpointManager("custom-leaderboards"));
        managers.put("custom-leaderboard/data/%d", new EndpointManager("custom-leaderboard/data/%d"));
        managers.put("games/%d", new EndpointManager("games/%d"));
        managers.put("games/%d/%d", new EndpointManager("games/%d/%d"));
        managers.put("score/calculate", new EndpointManager("score/calculate"));
        managers.put("predictions", new EndpointManager("predictions"));
        managers.put("prediction", new EndpointManager("prediction"));
        managers.put("teams", new EndpointManager("teams"));
        managers.put("game-weeks", new EndpointManager("game-weeks"));
        managers.put("predictions/%d/%d", new EndpointManager("predictions/%d/%d"));
        managers.put("players/team/%d", new EndpointManager("players/team/%d"));
        managers.put("player/lookup", new EndpointManager("player/lookup"));
        managers.put("goals/%d", new EndpointManager("goals/%d"));
        managers.put("leaderboard/max-pages/%d/%d/%d", new EndpointManager("leaderboard/max-pages/%d/%d/%d"));
        managers.put("leaderboard/%d/%d/%d/%d", new EndpointManager("leaderboard/%d/%d/%d/%d"));
        managers.put("custom-leaderboard/join", new EndpointManager("custom-leaderboard/join"));
        managers.put("competitions", new EndpointManager("competitions"));
        managers.put("profile/league", new EndpointManager("profile/league"));
        managers.put("tokens", new EndpointManager("tokens"));
        managers.put("custom-leaderboard/create", new EndpointManager("custom-leaderboard/create"));
        managers.put("billing/google/verify", new EndpointManager("billing/google/verify"));
        managers.put("user", new EndpointManager("user"));
        managers.put("profile/team", new EndpointManager("profile/team"));
        managers.put("profile/reset", new EndpointManager("profile/reset"));
        managers.put("prediction/amend", new EndpointManager("prediction/amend"));
        managers.put("game-week/active/%d", new EndpointManager("game-week/active/%d"));
        managers.put("game-week/until/%d", new EndpointManager("game-week/until/%d"));
        managers.put("gcm/register", new EndpointManager("gcm/register"));
        managers.put("leaderboard/optimized/max-pages/%d/%d/%d", new EndpointManager("leaderboard/optimized/max-pages/%d/%d/%d"));
        managers.put("games/optimized/%d/%s", new EndpointManager("games/optimized/%d/%s"));
        managers.put("prediction/last/%d", new EndpointManager("prediction/last/%d"));
        managers.put("rookie-reward", new EndpointManager("rookie-reward"));
    }

    /**
     * Perform a POST request to the model configured.
     */
    public static Object post(PostModel<?> model) throws Exception {
        HttpResponse response = null;
        // Only non-200 statuses are retried; an exception from execute() or from parsing leaves
        // the loop at once. For example, statuses 500, 500, 200 print retry #1 and #2 and return
        // on the third attempt, while five non-200 replies reach the throw below.
        for (int i = 0 ; i < MAX_RETRIES ; i++) {
            if (i > 0)
                System.out.println("Failed to post " + model.getEndpoint() + " retrying attempt #" + i);
            response = model.execute();

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                byte[] data = EntityUtils.toByteArray(response.getEntity());

                // Decoded with the platform default charset only for this check; the model still
                // gets the original bytes.
                String json = new String( data );
                // The parse and the opcode read below only validate: a body that is not a JSON
                // object, or whose opcode is not numeric, also throws before response(), and no
                // retry follows.
                JsonElement e = parser.parse(json);
                // fails if the body has no opcode
                e.getAsJsonObject().get("opcode").getAsInt();

                return model.response( data );
            }
        }

        // Reports the status of the last of the MAX_RETRIES attempts.
        throw new RuntimeException("API returned status code " + response.getStatusLine().getStatusCode());
    }

    /**
     * Perform a GET request to the model configured.
     */
    public static Object get(GetModel<?> model) throws Exception {
        HttpResponse response = null;
        for (int i = 0 ; i < MAX_RETRIES ; i++) {
            if (i > 0)
                System.out.println("Failed to get " + model.getEndpoint() + " retrying attempt #" + i);
            // Each attempt calls execute() again, which formats the URL afresh from the model's
            // current parameters.
            response = model.execute();

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                byte[] data = EntityUtils.toByteArray(response.getEntity());
                String json = new String( data );
                // Same validation as post(): the parsed value is dropped, and only a JSON object
                // with a numeric opcode lets the bytes through to the model.
                JsonElement e = parser.parse(json);
                // fails if the body has no opcode
                e.getAsJsonObject().get("opcode").getAsInt();

                return model.response( data );
            }
        }

        throw new RuntimeException("API returned status code " + response.getStatusLine().getStatusCode());
    }

    /**
     * Perform a PUT request to the model configured.
     */
    public static Object put(PutModel<?> model) throws Exception {
        HttpResponse response = null;
        for (int i = 0 ; i < MAX_RETRIES ; i++) {
            // The message reads the previous attempt's response, which is always set once i is
            // above zero.
            if (i > 0)
                System.out.println("Failed to put " + model.getEndpoint() + " retrying attempt #" + i + " reason: " + response.getStatusLine().getReasonPhrase());
            response = model.execute();

            // Unlike post() and get(), put() hands the body to the model without checking for an
            // opcode.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                byte[] data = EntityUtils.toByteArray(response.getEntity());
                return model.response( data );
            }
        }

        throw new RuntimeException("API returned status code " + response.getStatusLine().getStatusCode());
    }

    /**
     * Returns null for a key not registered in the static block; this String overload is separate
     * from get(GetModel).
     */
    public static EndpointManager get(String key) {
        return managers.get(key);
    }

}
