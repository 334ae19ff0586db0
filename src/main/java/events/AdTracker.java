/*
 * Reports ad events to the ad server. Each public method names its event and passes the ad's
 * fields to track, which sends one GET to the track path with no response listener.
 */
package events;

import android.content.Context;

import config.AdConfig;

import requests.AdServerRequests;

/**
 * Reports an ad's impression, click and install to the ad server.
 */
public class AdTracker {

    private Context context;

    public AdTracker(Context context) {
        // Keeps the application context, so a tracker made from an activity does not hold on to
        // that activity.
        this.context = context.getApplicationContext();
    }

    public void impression(String userId, String packageName, String country, String type) {
        track("impression", userId, packageName, country, type);
    }

    public void click(String userId, String packageName, String country, String type) {
        track("click", userId, packageName, country, type);
    }

    public void install(String userId, String packageName, String country, String type) {
        track("install", userId, packageName, country, type);
    }

    private void track(String event, String userId, String packageName, String country, String type) {
        // AdConfig.appCode is read at send time, and the query keeps this parameter order, e.g.
        // event=install&app_code=appsearch&user_id=7&package_name=...&country=US&type=1.
        AdServerRequests.send(context, "track", null, "event", event, "app_code", AdConfig.appCode, "user_id", userId,
                "package_name", packageName, "country", country, "type", type);
    }
}
