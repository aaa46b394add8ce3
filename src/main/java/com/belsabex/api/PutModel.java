/*
 * Sends one PUT request to an endpoint under RequestManager.BASE_URL, with its parameters as a
 * URL-encoded form and the Access-Token header when Persistant holds a token pair. It mirrors the
 * form path of PostModel but has no custom headers and no JSON body mode. Subclasses decode the
 * buffered reply through response().
 */
package com.belsabex.api;

import com.belsabex.internal.Persistant;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public abstract class PutModel<T extends APIResponse> {

    private final String endpoint;
    /**
     * Sorted by key, which sets the field order in the form body; a key may be added only once.
     */
    private Map<String, Object> parameters = new TreeMap<String, Object>();

    protected final Gson gson = new Gson();

    public PutModel(String endpoint) {
        this.endpoint = RequestManager.BASE_URL + endpoint;
    }

    public void add(String key, Object value) {
        if (parameters.containsKey(key)) {
            throw new RuntimeException("model already contains key '" + key + "'!");
        }

        parameters.put(key, value);
    }


    public HttpResponse execute() throws Exception {
        HttpClient client = new DefaultHttpClient();
        HttpPut put = new HttpPut(endpoint);

        try {
            if (Persistant.tokenPair != null) {
                put.addHeader("Access-Token", Persistant.tokenPair.token());
            }
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(parameters.size());
            for (Map.Entry<String, Object> e : parameters.entrySet()) {
                // Values are sent as toString(), so a null value throws here before any request is
                // made.
                nameValuePairs.add(new BasicNameValuePair(e.getKey(), e.getValue().toString()));
            }
            put.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = client.execute(put);
            // Copies the body into memory so it outlives the connection manager shutdown that
            // follows.
            response.setEntity(new BufferedHttpEntity(response.getEntity()));
            client.getConnectionManager().shutdown();
            return response;
        } catch(Exception e){
            throw e;
        }
    }

    /**
     * Frees a key so add() can set it again.
     */
    public void remove(String key){
        parameters.remove(key);
    }

    public String json(){
        return gson.toJson(parameters);
    }

    public abstract T response(byte[] raw);

    public String getEndpoint(){
        return endpoint;
    }

}
