package com.evrarel.ads;

import activities.InterstitialActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import c.a_2;

import e.b_2;

import g.f_2;

/**
 * Keeps the activity passed to init. Both showInterstitial methods do nothing until init has
 * stored a non-null activity.
 */
public class EvraRel {

    public interface CallbackResponse {
        void onClose(boolean success);
    }

    public final static String APPLICATION = "1";
    public final static String GAME = "2";
    public final static String NO_FILTER = "0";

    public final static String THEME_COLOR_WHITE = "1";
    public final static String THEME_COLOR_BLACK = "0";

    @SuppressLint("StaticFieldLeak")
    private static Activity mActivity;

    /**
     * Uses NO_FILTER and the fixed values "0" and "1" in place of the caller-supplied filter and
     * category.
     */
    public static void init(final Activity activity, String appCode) {
        try {
            mActivity = activity;
            a_2.e = appCode;
            a_2.f = NO_FILTER;
            a_2.g = "0";
            a_2.d = "1";

            String mCountry;
            b_2 mData = new b_2(mActivity);
            // The country is read and saved only when grantedCollectData is true. Otherwise the
            // previously saved value is reused.
            if (mData.grantedCollectData()) {
                mCountry = f_2.getCountryCode(mActivity);
                mData.setCountry(mCountry);
            } else {
                mCountry = mData.getCountry();
            }
            a_2.h = mCountry;

            f.a_2.get(mActivity, mCountry, appCode, NO_FILTER, "0");
        } catch (Throwable ignore) {}
    }

    public static void init(final Activity activity, String appCode, String filter, String category) {
        try {
            mActivity = activity;
            a_2.e = appCode;
            a_2.f = filter;
            a_2.d = category;

            String mCountry;
            b_2 mData = new b_2(mActivity);
            if (mData.grantedCollectData()) {
                mCountry = f_2.getCountryCode(mActivity);
                mData.setCountry(mCountry);
            } else {
                mCountry = mData.getCountry();
            }
            a_2.h = mCountry;

            // A null filter sends NO_FILTER to the request, while a_2.f still holds the null.
            // a_2.g is not set here and keeps its previous value.
            if (filter == null) {
                f.a_2.get(mActivity, mCountry, appCode, NO_FILTER, "0");
            } else {
                f.a_2.get(mActivity, mCountry, appCode, filter, "0");
            }
        } catch (Throwable ignore) {}
    }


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
                // null callback opens nothing and calls the stored callback at once with a_2.a.
                if (callback != null) {
                    a_2.b = callback;
                    final Intent openActivity = new Intent(mActivity, InterstitialActivity.class);
                    mActivity.startActivity(openActivity);
                } else {
                    a_2.b.onClose(a_2.a);
                }
            }
        } catch (Throwable ignore) {}
    }



}
