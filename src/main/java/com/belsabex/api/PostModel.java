/*
 * Builds and sends one POST request to an endpoint under RequestManager.BASE_URL. Callers register
 * parameters and extra headers, each key only once. execute() adds the Access-Token header when
 * Persistant holds a token pair. It then sends either the parameters as a URL-encoded form or,
 * when the json flag is set, the String stored under the "json" parameter as the body. The
 * response is buffered and returned, and subclasses decode the raw bytes through response().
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public abstract class PostModel<T extends APIResponse> {

    private final String endpoint;
    /**
     * A TreeMap, so form fields go out sorted by key rather than in insertion order.
     */
    private Map<String, Object> parameters = new TreeMap<String, Object>();
    private Map<String, String> headers = new TreeMap<String, String>();

    private boolean json = false;

    protected final Gson gson = new Gson();

    public PostModel(String endpoint) {
        this.endpoint = RequestManager.BASE_URL + endpoint;
    }

    public void parameter(String key,Object value){
        // A repeated key throws instead of overwriting; call remove() first to replace a value.
        if(parameters.containsKey(key)){
            throw new RuntimeException("model already contains key '"+key+"'!");
        }

        parameters.put(key,value);
    }

    public void header(String key, String value) {
        if (headers.containsKey(key)) {
            throw new RuntimeException("header already contains key '" + key + "'!");
        }
        headers.put(key, value);
    }

    public HttpResponse execute() throws Exception {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(endpoint);
        if (Persistant.tokenPair != null) {
            post.addHeader("Access-Token", Persistant.tokenPair.token());
        }
        // Add custom headers
        for (Map.Entry<String, String> e : headers.entrySet()) {
            // Custom headers are added after Access-Token, so a header with that name gives a
            // second header rather than replacing the first.
            post.addHeader(e.getKey(), e.getValue());
        }

        // Either form-encoded parameters or a raw JSON body
        if (!isJson()) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(parameters.size());
                for (Map.Entry<String, Object> e : parameters.entrySet()) {
                    // Each value is sent as its toString(), so every stored value must be
                    // non-null.
                    nameValuePairs.add(new BasicNameValuePair(e.getKey(), e.getValue().toString()));
                }
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = client.execute(post);
                // Buffered so the body can still be read after shutdown() closes the connection.
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
                client.getConnectionManager().shutdown();
                return response;
            } catch(Exception e){
                throw e;
            }
        } else {
            try {
                // In JSON mode only the "json" parameter is sent, and the cast requires it to be a
                // String; other parameters are ignored.
                StringEntity request = new StringEntity(
                        (String) parameters.get("json"), "UTF-8");
                post.addHeader("Content-Type", "application/json");
                post.setEntity(request);
                HttpResponse response = client.execute(post);
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
                client.getConnectionManager().shutdown();
                return response;
            } catch(Exception e){
                throw e;
            }
        }
    }

    public void remove(String key){
        parameters.remove(key);
    }

    public String json(){
        // Serializes only the parameter map, not the headers, to JSON text.
        return gson.toJson(parameters);
    }

    public abstract T response(byte[] raw);

    public String getEndpoint(){
        return endpoint;
    }

    public boolean isJson() {
        return json;
    }

    public void setJson(boolean json) {
        this.json = json;
    }
}
