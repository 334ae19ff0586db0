// Stand-in for the AppNext ad network's interstitial ad. No ad network is reachable here, so no ad ever loads.
package com.appnext.ads.interstitial;

import android.content.Context;

public class Interstitial {

    public Interstitial(Context context, String placementId, InterstitialConfig config) { }

    public void loadAd() { }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() { }
}
