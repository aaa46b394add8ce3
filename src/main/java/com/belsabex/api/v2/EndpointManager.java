package com.belsabex.api.v2;

import com.belsabex.Constants;
import com.belsabex.api.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * EndpointManager - Provides methods for obtaining requests in
 *  different ways.
 */
public class EndpointManager
{
    // Endpoint
    private final String endpoint;

    /**
     * Constructor.
     * @param endpoint
     *  The endpoint of the request.
     *  This scope is bounded by method usage.
     *  Please use the various getters if you have set arguments.
     */
    public EndpointManager(String endpoint)
    {
        // The base URL is prepended once here; endpoints may hold format specifiers, e.g.
        // "games/%d" given 3 becomes ".../games/3".
        this.endpoint = RequestManager.BASE_URL + endpoint;
    }

    /**
     * get() - Obtains a GET request with the given format arguments.
     * @param args
     *  The arguments of the request.
     * @return
     *  Request base object, if any.
     */
    public HttpRequest get(Object... args)
    {
        // args must match the endpoint's specifiers in order and type; String.format throws on a
        // missing or mistyped argument and ignores extras.
        HttpGet request = new HttpGet(String.format(this.endpoint, args));
        // An APP_VERSION of 1.0 gives "1.0", sent as the version header on every request.
        request.addHeader("Application-Version", Double.toString(Constants.APP_VERSION));
        return new HttpRequest(request);
    }

    /**
     * post() - Provides an HTTP post request.
     * @param args
     *  The post data that will be added to the request.
     *  Non-array objects denote JSON, where String[] pairs denote POST parameters
     * @return
     *  Request prepared with parameters, if any.
     * @throws Exception
     *  Encoding for one or more provided arguments has failed.
     */
    public HttpRequest post(Object... args) throws Exception
    {
        // The endpoint is used without String.format, so specifiers in it would be sent literally.
        HttpPost request = new HttpPost(this.endpoint);
        boolean json = true;
        List<NameValuePair> data = new ArrayList<NameValuePair>(args.length);
        String jsonString = "";

        // Append main post data.
        for(Object o : args)
        {
            // Obtain JSON.
            if(!o.getClass().isArray())
            {
                // The first non-array argument becomes the whole JSON body and ends the loop;
                // later arguments are ignored. With no arguments at all, the body is empty and
                // still sent as JSON.
                jsonString = APICallback.gson.toJson(o);
                break;
            }

            // Obtain string.
            // NVP
            json = false;
            // Each array argument must be a String[] of at least two entries, name then value; any
            // other array throws here.
            String[] entry = (String[])o;
            data.add(new BasicNameValuePair(entry[0], entry[1]));
        }

        // Append respectful data.
        if(!json)
        {
            // json turns false as soon as one pair comes before an object, so in that case the
            // pairs are sent and the object is dropped.
            request.setEntity(new UrlEncodedFormEntity(data));
        }
        else
        {
            StringEntity params =new StringEntity(jsonString,"UTF-8");
            request.setEntity(params);
        }

        // Add headers accordingly.
        if(json)
        {
            // Only JSON bodies set Content-Type here; UrlEncodedFormEntity carries its own form
            // content type.
            request.setHeader("Content-Type", "application/json");
        }

        request.addHeader("Application-Version", Double.toString(Constants.APP_VERSION));
        return new HttpRequest(request);
    }

    /**
     * put() - Provides an HTTP put request.
     * @return
     *  Request prepared with parameters, if any.
     */
    public HttpRequest put(Object... args) throws Exception
    {
        // Same argument rules as post(), sent as a PUT to the unformatted endpoint.
        HttpPut request = new HttpPut(this.endpoint);
        boolean json = true;
        List<NameValuePair> data = new ArrayList<NameValuePair>(args.length);
        String jsonString = "";

        // Append main post data.
        for(Object o : args)
        {
            // Obtain JSON.
            if(!o.getClass().isArray())
            {
                jsonString = APICallback.gson.toJson(o);
                break;
            }

            // Obtain string.
            // NVP
            json = false;
            String[] entry = (String[])o;
            data.add(new BasicNameValuePair(entry[0], entry[1]));
        }

        // Append respectful data.
        if(!json)
        {
            request.setEntity(new UrlEncodedFormEntity(data));
        }
        else
        {
            StringEntity params =new StringEntity(jsonString,"UTF-8");
            request.setEntity(params);
        }

        // Add headers accordingly.
        if(json)
        {
            request.setHeader("Content-Type", "application/json");
        }

        request.addHeader("Application-Version", Double.toString(Constants.APP_VERSION));
        return new HttpRequest(request);
    }
}
