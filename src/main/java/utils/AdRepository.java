/*
 * Stores the ad server's raw JSON answer in the ad_repository preferences and parses it afresh on
 * every read. getAd picks one entry of the ads array at random, and getUrlAdQuality returns the
 * url field. Any parse or lookup failure becomes null or an empty string.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import objects.AdObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

/**
 * Keeps the ad server's last answer: {"url": icon base URL, "ads": [...]}.
 */
public class AdRepository {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("ad_repository", Context.MODE_PRIVATE);
    }

    private static JSONObject getAds(Context context) throws Exception {
        return new JSONObject(getPreferences(context).getString("ads", "{}"));
    }

    public static void setAds(Context context, String json) {
        getPreferences(context).edit().putString("ads", json).apply();
    }

    // One stored ad at random, or null when none is stored.
    public static AdObject getAd(Context context) {
        try {
            JSONArray ads = getAds(context).getJSONArray("ads");
            // With nothing stored, "{}" has no ads array and the lookup throws; with "ads": [] the
            // call nextInt(0) throws. Both cases land in the catch and return null, as does an
            // entry that lacks any of the seven fields.
            JSONObject ad = ads.getJSONObject(new Random().nextInt(ads.length()));
            return new AdObject(ad.getString("user_id"), ad.getString("package_name"), ad.getString("name"),
                    ad.getString("description"), ad.getString("icon"), ad.getString("country"), ad.getString("type"));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getUrlAdQuality(Context context) {
        try {
            return getAds(context).getString("url");
        } catch (Exception e) {
            return "";
        }
    }
}
