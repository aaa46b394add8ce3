/*
 * Builds and sends one GET request. The endpoint is a format template under
 * RequestManager.BASE_URL, and add() collects positional arguments for it. execute() formats the
 * URL, adds the Access-Token header when Persistant holds a token pair, and returns a buffered
 * response. Subclasses turn the raw bytes into their APIResponse type through response().
 */
package com.belsabex.api;

import com.belsabex.internal.Persistant;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class GetModel<T extends APIResponse> {

    private final String endpoint;
    /**
     * Filled in call order, and each entry fills the next placeholder; for example, endpoint
     * "games/%s" with add("7") gives BASE_URL + "games/7".
     */
    private List<String> parameters = new ArrayList<String>();

    protected final Gson gson = new Gson();

    public GetModel(String endpoint) {
        this.endpoint = RequestManager.BASE_URL + endpoint;
    }

    public void add(String parameter){
        parameters.add(parameter);
    }

    public HttpResponse execute() throws Exception {
        HttpClient client = new DefaultHttpClient();

        // String.format throws when there are fewer arguments than placeholders, and ignores any
        // extra ones.
        HttpGet get = new HttpGet(String.format(endpoint, parameters.toArray()));
        if (Persistant.tokenPair != null) {
            get.addHeader("Access-Token", Persistant.tokenPair.token());
        }
        try {
            HttpResponse response = client.execute(get);
            // Buffering reads the body into memory, so it stays readable after the connection
            // manager is shut down on the next line.
            response.setEntity(new BufferedHttpEntity(response.getEntity()));
            client.getConnectionManager().shutdown();
            return response;
        } catch(Exception e) {
            throw e;
        }
    }

    public void remove(String parameter){
        // Removes only the first equal entry, which shifts every later argument one placeholder to
        // the left.
        parameters.remove(parameter);
    }

    public String json(){
        return gson.toJson(parameters);
    }

    public abstract T response(byte[] raw);

    public String getEndpoint(){
        return endpoint;
    }

}
