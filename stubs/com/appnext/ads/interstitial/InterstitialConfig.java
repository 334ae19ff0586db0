// Stand-in for the AppNext ad network's interstitial settings; the stand-in interstitial reads none of them.
package com.appnext.ads.interstitial;

public class InterstitialConfig {

    public void setOrientation(String orientation) { }

    public void setCreativeType(String creativeType) { }

    public void setBackButtonCanClose(boolean backButtonCanClose) { }

    public void setAutoPlay(boolean autoPlay) { }

    public void setMute(boolean mute) { }
}
