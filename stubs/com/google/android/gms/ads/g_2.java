// Stand-in for the AdMob SDK's interstitial ad. No ad network is reachable here, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class g_2 {

    public g_2(Context context) { }

    public void setAdUnitId(String adUnitId) { }

    public void loadAd(c_2 request) { }

    public void setAdListener(a_2 listener) { }

    public boolean isLoaded() {
        return false;
    }

    public void show() { }
}
