/*
 * Sets up three interstitial ad networks and decides which one to show. init must run first: it
 * hands the activity to EvraRel, stores the AppNext and AdMob interstitials in static fields and
 * starts loading both. Each show method prefers one network and falls back to EvraRel, and a
 * successful EvraRel close is followed by AppNext when that ad is loaded. All four public methods
 * swallow any Throwable, so a failure shows no ad instead of reaching the caller.
 */
package com.evrarel.ads;

import android.app.Activity;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.ads.interstitial.InterstitialConfig;
import com.appnext.base.Appnext;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdsManager {


    /**
     * Null until init reaches the AdMob step, which is why showAdMobInterstitialAd checks it
     * before calling isLoaded.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Stays null if init returned early or threw before creating it, so every use checks for null
     * first.
     */
    private static Interstitial appNextSDK;

    /**
     * Device passed to addTestDevice only while ADMOB_TEST_ENABLED is true.
     */
    private static String ADMOB_TEST_ID = "9BF63CC43DB3E3A0AD03FA0F57F047F8";
    private static boolean ADMOB_TEST_ENABLED = true; /// switch true or false for test ads


    /**
     * Does nothing for a null activity. Networks start in order: EvraRel, AppNext, then AdMob.
     * One catch covers all three, so a throw in an earlier network leaves the later ones
     * uninitialized.
     */
    public static void init(Activity activity, String ADMOB_APP_ID, String ADMOB_UNIT_ID, String EVRAREL_APP_ID, String APPNEXT_PLACEMENT_ID) {
        try {
            if (activity == null) {
                return;
            }
            // EvraRel
            EvraRel.init(activity, EVRAREL_APP_ID);

            // AppNext
            Appnext.init(activity);
            InterstitialConfig interstitialConfig = new InterstitialConfig();
            interstitialConfig.setOrientation("automatic");
            interstitialConfig.setCreativeType("static");
            interstitialConfig.setBackButtonCanClose(true);
            interstitialConfig.setAutoPlay(true);
            interstitialConfig.setMute(false);
            appNextSDK = new Interstitial(activity, APPNEXT_PLACEMENT_ID, interstitialConfig);
            // Loading starts here so that isAdLoaded can already be true when a show method runs
            // later.
            appNextSDK.loadAd();

            // AdMob
            MobileAds.initialize(activity, ADMOB_APP_ID);

            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(ADMOB_UNIT_ID);
            // Final so the close listener below can reuse this same request for every reload.
            final AdRequest adRequest;
            if (ADMOB_TEST_ENABLED) {
                adRequest = new AdRequest.Builder().addTestDevice(ADMOB_TEST_ID).build();
            } else {
                adRequest = new AdRequest.Builder().build();
            }
            interstitialAd.loadAd(adRequest);
            // Reloading on each close keeps an AdMob ad coming after every shown one; the listener
            // is attached only after the first loadAd call.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAd.loadAd(adRequest);
                }
            });
        } catch (Throwable ignore) {}
    }


    /**
     * Shows AdMob if it is loaded, otherwise EvraRel. AppNext is tried only after EvraRel closes
     * with success, and only if it is loaded.
     */
    public static void showAdMobInterstitialAd() {
        try {
            // isLoaded is false while the first load or a post-close reload is still pending,
            // which sends the call to EvraRel instead.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                EvraRel.showInterstitial(new EvraRel.CallbackResponse() {
                    @Override
                    public void onClose(boolean success) {
                        if (success) {
                            if (appNextSDK != null && appNextSDK.isAdLoaded()) {
                                appNextSDK.showAd();
                            }
                        }
                    }
                });
            }
        } catch (Throwable ignore) {}
    }

    /**
     * Skips AdMob entirely and runs the same EvraRel-then-AppNext chain as the fallback in
     * showAdMobInterstitialAd.
     */
    public static void showEvraRelInterstitialAd() {
        try {
            EvraRel.showInterstitial(new EvraRel.CallbackResponse() {
                @Override
                public void onClose(boolean success) {
                    if (success) {
                        if (appNextSDK != null && appNextSDK.isAdLoaded()) {
                            appNextSDK.showAd();
                        }
                    }
                }
            });
        } catch (Throwable ignore) {}

    }


    /**
     * Shows AppNext if it is loaded, otherwise EvraRel without a callback.
     */
    public static void showAppNextInterstitialAd() {
        try {
            if (appNextSDK != null && appNextSDK.isAdLoaded()) {
                appNextSDK.showAd();
            } else {
                // The no-callback overload leaves AdConfig.callback untouched, so nothing follows
                // this EvraRel ad.
                EvraRel.showInterstitial();
            }
        } catch (Throwable ignore) {}
    }

}
