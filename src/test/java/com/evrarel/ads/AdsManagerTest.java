/*
 * Drives AdsManager's interstitial paths against a local ad server. setUp points AdConfig.server
 * at a freshly started AdServer, builds MainActivity, then blocks until that server has seen
 * exactly one appsearch ads request and AdRepository holds an ad. Each test triggers one path, and
 * closeStartedInterstitial checks the activity that path started and captures the close result.
 * tearDown stops the server.
 */
package com.evrarel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import activities.InterstitialActivity;
import activities.InterstitialActivityTest.AdServer;
import com.magdalm.appsearch.MainActivity;
import config.AdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static activities.InterstitialActivityTest.waitFor;

/** AdsManager as the app's start and back button use it; the outside networks never load an ad here. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    final AdServer adServer = new AdServer();
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AdConfig.server = adServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The query carries an empty country and must have been served exactly once. Waiting for
        // the stored ad as well keeps each test from starting before the fetch has been saved.
        waitFor(() -> adServer.count("/ads?country=&app_code=appsearch") == 1 && utils.AdRepository.getAd(main) != null);
    }

    @After
    public void tearDown() {
        adServer.server.stop(0);
    }

    /** Opens the started interstitial, closes it and returns the success flag that AdsManager's callback got. */
    boolean closeStartedInterstitial() {
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), opened.getComponent().getClassName());
        final EvraRel.CallbackResponse adsManagers = AdConfig.callback;
        // A prefix match accepts AdsManager itself or any nested or lambda class it defines, such
        // as AdsManager$1.
        assertTrue(adsManagers.getClass().getName().startsWith(AdsManager.class.getName()));
        // A one-slot array is used because the lambda below can only capture an effectively final
        // local.
        final Boolean[] closed = new Boolean[1];
        // Records the flag first, then forwards it so AdsManager's own callback still runs.
        AdConfig.callback = success -> {
            closed[0] = success;
            adsManagers.onClose(success);
        };
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class, opened).setup().get();
        activity.findViewById(com.adsplatform.R.id.ivClose).performClick();
        assertTrue(activity.isFinishing());
        // If the callback never fired, the slot stays null and unboxing it throws, which fails the
        // test.
        return closed[0];
    }

    @Test
    public void backShowsTheHouseInterstitialThroughAdMobsOrder() {
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Back finishes MainActivity yet still leaves an interstitial started, and closing it
        // reports success.
        assertTrue(closeStartedInterstitial());
    }

    @Test
    public void evraRelInterstitialCallsBackWithSuccess() {
        AdsManager.showEvraRelInterstitialAd();
        assertTrue(closeStartedInterstitial());
    }

    @Test
    public void appNextFallsBackToTheHouseInterstitial() {
        // Cleared first so the null check below shows that this path installed no callback of its
        // own.
        AdConfig.callback = null;
        AdsManager.showAppNextInterstitialAd();
        assertEquals(InterstitialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(AdConfig.callback);
    }
}
