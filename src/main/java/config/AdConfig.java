package config;

import android.graphics.Bitmap;

import com.evrarel.ads.EvraRel;

import java.util.HashMap;

/**
 * The house-ad settings that EvraRel.init stores and InterstitialActivity reads.
 */
public class AdConfig {

    // The ad server, with a trailing slash.
    public static String server = "http://localhost:8089/";

    // Set once InterstitialActivity opens; handed to the stored callback as its success flag.
    public static boolean started = false;
    public static EvraRel.CallbackResponse callback;
    public static String category;
    public static String appCode;
    public static String filter;
    public static String theme = EvraRel.THEME_COLOR_WHITE;
    public static String country;
    // Set when InterstitialActivity found no stored ad.
    public static boolean noAd = false;

    private static HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();

    public static HashMap<String, Bitmap> getBitmapHashMap() {
        return bitmapHashMap;
    }
}
