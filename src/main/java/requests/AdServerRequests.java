/*
 * Sends GET requests to the ad server on one lazily created Volley queue. send builds the URL from
 * AdConfig.server, a path and name/value pairs. get uses send to fetch the ad list and passes the
 * raw response to AdRepository.
 */
package requests;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import config.AdConfig;

import utils.AdRepository;

/**
 * Requests to the ad server, on the one shared Volley queue.
 */
public class AdServerRequests {

    private static RequestQueue requestQueue;

    /**
     * Synchronized so that two first calls cannot each create a queue; using the application
     * context keeps the queue from holding an activity.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if(requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    // Sends GET <server><path>?<name>=<value>&...; the listener may be null.
    public static void send(Context context, String path, Response.Listener<String> listener, String... params) {
        Uri.Builder uri = Uri.parse(AdConfig.server + path).buildUpon();
        // params must alternate names and values; for example ("event", "click", "type", null)
        // gives ?event=click&type= with an empty value.
        for(int i = 0; i < params.length; i += 2) {
            uri.appendQueryParameter(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        getRequestQueue(context).add(new StringRequest(Request.Method.GET, uri.toString(), listener, null));
    }

    // Fetches the ad list; AdRepository keeps it.
    public static void get(final Context context, String country, String appCode, String filter, String type) {
        send(context, "ads", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each successful answer replaces the whole stored list.
                AdRepository.setAds(context, response);
            }
        }, "country", country, "app_code", appCode, "filter", filter, "type", type);
    }
}
