/*
 * Runs one HTTP API request off the UI thread and routes the outcome back to the request object.
 * Each attempt sets the Access-Token header from the shared token pair, executes the request, and
 * reads the opcode field from the JSON body. The task registers itself as its own callback, so
 * done() receives whatever doInBackground returns and calls the request's response, exception or
 * error hook.
 */
package com.belsabex.task.impl;

import android.util.Log;

import com.belsabex.Constants;
import com.belsabex.api.v2.APIRequestResponse;
import com.belsabex.api.v2.HttpRequest;
import com.belsabex.internal.Persistant;
import com.belsabex.task.BackgroundTask;
import com.belsabex.task.Callback;
import com.google.gson.JsonElement;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class APIRequestTask extends BackgroundTask<HttpRequest, Void, APIRequestResponse> implements Callback<APIRequestResponse> {

    /**
     * Set by the constructor; doInBackground ignores its own params and uses this field.
     */
    public HttpRequest request;

    /**
     * Only the first argument is kept, so an empty array throws here.
     */
    public APIRequestTask(HttpRequest... params) {
        callback(this);
        this.request = params[0];
    }

    @Override
    protected APIRequestResponse doInBackground(HttpRequest... params) {
        HttpClient client;
        Exception failure = null;
        try {
            client = new DefaultHttpClient();
            // Up to 5 attempts; opcode 2 triggers reauthentication and a retry
            for(int i = 0; i < HttpRequest.MAX_RETRIES; i++) {
                if(i > 0) Log.i("HttpRequest", "Failed to call " + request.getRequest().getURI() + ", try #" + i);
                try {
                    // Removing before adding keeps a single Access-Token header across retries,
                    // and each attempt reads the token pair as it stands at that moment.
                    if (Persistant.tokenPair != null) {
                        request.getRequest().removeHeaders("Access-Token");
                        request.getRequest().addHeader("Access-Token", Persistant.tokenPair.token());
                    }
                    HttpResponse response = client.execute(request.getRequest());
                    byte[] data = EntityUtils.toByteArray(response.getEntity());
                    // Decodes with the platform default charset.
                    String json = new String(data);
                    JsonElement element = HttpRequest.parser.parse(json);
                    // A body that is not a JSON object, or has no opcode field, throws here and
                    // counts as a failed attempt.
                    Integer opcode = element.getAsJsonObject().get("opcode").getAsInt();
                    if(opcode != null) {
                        if(opcode == Constants.OPCODE_SUCCESS) {
                            return new APIRequestResponse(opcode, json, false, null);
                        } else if(opcode == Constants.OPCODE_INVALID_ACCESS_TOKEN) {
                            request.reauthenticate();
                            // If the loop runs out this way, failure still holds any exception
                            // from an earlier attempt, so done() reports that exception instead of
                            // the fatal error.
                            continue;
                        } else {
                            return new APIRequestResponse(opcode, json, false, null);
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    // Only the most recent exception is kept.
                    failure = e;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            failure = e;
        }
        // Reached after five attempts without a returned response, or if the client could not be
        // created: done() hands the last exception on, or a fatal error when every attempt asked to
        // reauthenticate.
        return new APIRequestResponse(Constants.OPCODE_INVALID_ACCESS_TOKEN, null, true, failure);
    }

    @Override
    public void finish() {
    }

    @Override
    public void done(APIRequestResponse result) {
        // Success passes the raw JSON text to the request; non-success opcodes returned from the
        // loop carry no exception and reach error() with fatal false.
        if (result.opcode == Constants.OPCODE_SUCCESS) {
            request.response(result.json);
        } else {
            if(result.exception != null) request.exception(result.exception);
            else request.error(result.opcode, result.fatal);
        }
    }

}
