// Stand-in for the AdMob SDK's entry point, which can't be had here. It does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class h_2 {

    public static void initialize(Context context, String appId) { }
}
