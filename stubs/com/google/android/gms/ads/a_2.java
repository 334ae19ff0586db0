// Stand-in for the AdMob SDK's ad listener, which can't be had here.
package com.google.android.gms.ads;

public abstract class a_2 {

    public void onAdClosed() { }
}
