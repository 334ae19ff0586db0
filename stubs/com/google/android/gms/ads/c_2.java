// Stand-in for the AdMob SDK's ad request and its builder, which can't be had here.
package com.google.android.gms.ads;

public class c_2 {

    public static class a_2 {

        public a_2 addTestDevice(String deviceId) {
            return this;
        }

        public c_2 build() {
            return new c_2();
        }
    }
}
