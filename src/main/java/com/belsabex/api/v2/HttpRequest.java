package com.belsabex.api.v2;

import android.content.Context;
import android.util.Log;

import com.belsabex.Constants;
import com.belsabex.OverviewActivity;
import com.belsabex.SplashScreenActivity;
import com.belsabex.api.RequestManager;
import com.belsabex.api.v2.callback.AuthenticationCallback;
import com.belsabex.internal.Credentials;
import com.belsabex.internal.Persistant;
import com.belsabex.task.BackgroundTask;
import com.belsabex.task.impl.APIRequestTask;
import com.google.common.hash.Hashing;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HttpRequest - Provides callbacks for the finished product,
 *  authentication and failed states.
 */
public class HttpRequest
{
    // Constants
    public static final int MAX_RETRIES = 5;
    // Fields
    private final HttpRequestBase request;
    /**
     * Every registered callback is notified of each outcome, in registration order.
     */
    private List<APICallback> callbacks = new ArrayList<APICallback>();
    private boolean async = false;
    private boolean parallel = false;
    /**
     * Set only when an asynchronous execute() starts; cancel() depends on it.
     */
    private BackgroundTask<HttpRequest, ?, ?> asyncTask;

    // Parsers
    public final static JsonParser parser = new JsonParser();

    /**
     * Constructor.
     * @param request
     *  The request base
     */
    public HttpRequest(HttpRequestBase request)
    {
        this.request = request;
    }

    /**
     * async() - Flags the request as asynchronous.
     * @return
     *  Current request instance.
     */
    public HttpRequest async()
    {
        this.async = true;
        return this;
    }

    /**
     * parallel() - Flags the request as parallel execution.
     * @return
     *  Current request instance.
     */
    public HttpRequest parallel()
    {
        // Flag it
        this.parallel = true;
        return this;
    }

    /**
     * callback() - Registers a callback for the current request.
     * @return
     *  Current instance.
     */
    public HttpRequest callback(APICallback callback)
    {
        if(this.callbacks == null)
        {
            this.callbacks = new ArrayList<APICallback>();
        }
        this.callbacks.add(callback);
        return this;
    }

    /**
     * execute() - Executes the current request instance.
     */
    public void execute() throws ClientProtocolException
    {
        // The synchronous path runs and retries on the calling thread; the async path hands this
        // instance to APIRequestTask instead.
        if(!this.async)
        {
            // Create client
            HttpClient client = new DefaultHttpClient();

            // At most MAX_RETRIES (5) attempts. Only an exception or opcode 2 leads to another
            // attempt; if opcode 2 keeps coming back, the loop ends with no callback at all.
            for(int retry = 0; retry < MAX_RETRIES; retry++)
            {
                // retry counts earlier failed attempts, so the log reads try #1 up to #4.
                if(retry > 0)
                    Log.i("HttpRequest", "Failed to call " + this.getRequest().getURI() + ", try #" + retry);

                // Try-catch
                try
                {
                    // Insert access token
                    if(Persistant.tokenPair != null)
                    {
                        // Removing first means a retry after reauthentication replaces the stale
                        // token header instead of adding a second one.
                        this.getRequest().removeHeaders("Access-Token");
                        this.getRequest().addHeader("Access-Token", Persistant.tokenPair.token());
                    }

                    // Get response
                    HttpResponse response = client.execute(this.getRequest());

                    // Obtain body
                    byte[] data = EntityUtils.toByteArray(response.getEntity());

                    // Obtain string
                    String content = new String(data);

                    // The body must be a JSON object with an integer opcode field; anything else
                    // throws and counts as a failed attempt.
                    JsonElement element = parser.parse(content);
                    Integer opcode = element.getAsJsonObject().get("opcode").getAsInt();

                    if(opcode != null)
                    {
                        // 4: success, 2: access token needs renewal
                        if(opcode == Constants.OPCODE_SUCCESS)
                        {
                            this.response(content);
                            break;
                        }
                        else if(opcode != Constants.OPCODE_INVALID_ACCESS_TOKEN)
                        {
                            // Any opcode other than 4 or 2 goes to error() as fatal, and there are
                            // no further attempts.
                            this.error(opcode, true);
                            break;
                        }
                        else
                        {
                            // Opcode 2: renew the token, then let the loop continue so the next
                            // attempt sends the new Persistant.tokenPair.
                            this.reauthenticate();
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    // This runs on every failed attempt, so a callback can see up to five
                    // exceptions for a single execute().
                    this.exception(e);
                }
            }

            // Every way out of the loop ends here, so the client is shut down once.
            client.getConnectionManager().shutdown();
            return;
        }

        // Excecute
        this.asyncTask = new APIRequestTask(this);
        // asyncTask is assigned before run() so that cancel() can reach it.
        this.asyncTask.run();
    }

    /**
     * reauthenticate() - Runs a re-auth request.
     */
    public void reauthenticate()
    {
        try
        {
            // Obtain authentication params
            Map<String, Object> params = new HashMap<String, Object>();

            // Takes its context from whichever activity is live, preferring OverviewActivity.
            Context context = OverviewActivity.get() == null ?  SplashScreenActivity.get() : OverviewActivity.get();
            // Email and password take priority over a social profile; with neither, params stays
            // empty and is still posted as an empty JSON object.
            if(Credentials.hasLoginCredentials(context))
            {
                // Get login credentials
                // Add parameters
                params.put("email", Credentials.getUsername(context));
                params.put("pass", Hashing.md5().hashBytes(Credentials.getPassword(context).getBytes()).toString());
            }
            else if(Persistant.socialProfile != null)
            {
                // Get social credentials
                // Add parameters
                params.put("uid", Persistant.socialProfile.getValidatedId());
                // Sent as the enum ordinal, so reordering that enum changes the value sent.
                params.put("social_type", Persistant.socialType.ordinal());
            }

            // Excecute request
            HttpRequest request = RequestManager.get(Endpoints.AUTHENTICATE).post(params);
            request.callback(new AuthenticationCallback(null, OverviewActivity.get() == null ?  SplashScreenActivity.get() : OverviewActivity.get(), true));
            request.execute();
        }
        catch(Exception e)
        {
            // Failures here are only logged; the caller's retry loop carries on with whatever
            // token is held.
            e.printStackTrace();
        }
    }


    /**
     * exception() - Handles unecessary / unwarranted exceptions.
     */
    public void exception(Exception e)
    {
        e.printStackTrace();
        for(APICallback callback : this.callbacks)
        {
            callback.exception(e);
        }
    }

    /**
     * response() - Provides the downstream JSON of the request to the callbacks.
     */
    public void response(String response)
    {
        // Provide data
        for(APICallback callback : this.callbacks)
        {
            callback.finished(response);
        }
    }

    /**
     * error() - Provides the response opcode to the callbacks incase of any
     *  failures / oddities.
     */
    public void error(int opcode, boolean fatal)
    {
        // Provide data
        for(APICallback callback : this.callbacks)
        {
            callback.error(opcode, fatal);
        }
    }

    public HttpRequestBase getRequest()
    {
        return this.request;
    }

    public boolean isParallel()
    {
        return this.parallel;
    }

    /**
     * Only an async request that has already started executing can be cancelled; any other state
     * throws.
     */
    public void cancel()
    {
        if(!this.async)
        {
            throw new RuntimeException("You cannot cancel a synchronous task!");
        }
        if(this.asyncTask == null)
        {
            throw new RuntimeException("You cannot cancel a task that hasn't been started!");
        }
        this.asyncTask.cancel(true);
    }
}
