/*
 * Keeps the activity and ad settings in static state shared with AdConfig, and opens
 * InterstitialActivity to show an interstitial. An init overload must run first: it stores the
 * activity, writes app code, filter, category and country into AdConfig, and starts the ad request
 * through AdServerRequests. The show methods then launch InterstitialActivity from the stored
 * activity. The callback overload also leaves its callback in AdConfig.callback.
 */
package com.evrarel.ads;

import activities.InterstitialActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import config.AdConfig;

import requests.AdServerRequests;

import storage.AdPreferences;

import utils.CountryUtils;

public class EvraRel {

    /**
     * Receives whether the interstitial ended with success; AdsManager goes on to AppNext only on
     * true.
     */
    public interface CallbackResponse {
        void onClose(boolean success);
    }

    /**
     * Filter values; the short init always stores NO_FILTER.
     */
    public final static String APPLICATION = "1";
    public final static String GAME = "2";
    public final static String NO_FILTER = "0";

    /**
     * Theme values; the short init writes "0", which equals THEME_COLOR_BLACK.
     */
    public final static String THEME_COLOR_WHITE = "1";
    public final static String THEME_COLOR_BLACK = "0";

    /**
     * Static so the show methods reach the activity set by init; while it is null they do nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity mActivity;

    /**
     * Fixes filter to NO_FILTER, theme to "0" and category to "1", then does the same country
     * lookup and request as the longer overload.
     */
    public static void init(final Activity activity, String appCode) {
        try {
            mActivity = activity;
            AdConfig.appCode = appCode;
            AdConfig.filter = NO_FILTER;
            AdConfig.theme = "0";
            AdConfig.category = "1";

            String mCountry;
            AdPreferences mData = new AdPreferences(mActivity);
            // With data collection granted, the country is looked up fresh and saved; otherwise
            // the last saved value is reused.
            if (mData.grantedCollectData()) {
                mCountry = CountryUtils.getCountryCode(mActivity);
                mData.setCountry(mCountry);
            } else {
                mCountry = mData.getCountry();
            }
            AdConfig.country = mCountry;

            // The last argument is "0" in every request made here.
            AdServerRequests.get(mActivity, mCountry, appCode, NO_FILTER, "0");
        } catch (Throwable ignore) {}
    }

    /**
     * The caller chooses filter and category; a null filter is handled below.
     */
    public static void init(final Activity activity, String appCode, String filter, String category) {
        try {
            mActivity = activity;
            AdConfig.appCode = appCode;
            AdConfig.filter = filter;
            AdConfig.category = category;

            String mCountry;
            AdPreferences mData = new AdPreferences(mActivity);
            if (mData.grantedCollectData()) {
                mCountry = CountryUtils.getCountryCode(mActivity);
                mData.setCountry(mCountry);
            } else {
                mCountry = mData.getCountry();
            }
            AdConfig.country = mCountry;

            // A null filter sends NO_FILTER to the request, while AdConfig.filter still holds the null.
            // AdConfig.theme is not set here and keeps its previous value.
            if (filter == null) {
                AdServerRequests.get(mActivity, mCountry, appCode, NO_FILTER, "0");
            } else {
                AdServerRequests.get(mActivity, mCountry, appCode, filter, "0");
            }
        } catch (Throwable ignore) {}
    }


    /**
     * Opens InterstitialActivity without changing AdConfig.callback, and does nothing before init.
     */
    public static void showInterstitial() {
        try {
            if (mActivity != null) {
                final Intent openActivity = new Intent(mActivity, InterstitialActivity.class);
                mActivity.startActivity(openActivity);
            }
        } catch (Throwable ignore) {}
    }

    public static void showInterstitial(final CallbackResponse callback) {
        try {
            if (mActivity != null) {
                // A non-null callback replaces any stored one before InterstitialActivity opens. A
                // null callback opens nothing and calls the stored callback at once with AdConfig.started.
                if (callback != null) {
                    AdConfig.callback = callback;
                    final Intent openActivity = new Intent(mActivity, InterstitialActivity.class);
                    mActivity.startActivity(openActivity);
                } else {
                    AdConfig.callback.onClose(AdConfig.started);
                }
            }
        } catch (Throwable ignore) {}
    }



}
