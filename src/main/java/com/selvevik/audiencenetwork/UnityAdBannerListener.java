/*
 * Banner events sent back to the Unity side, with errors passed as message text.
 */
package com.selvevik.audiencenetwork;

public interface UnityAdBannerListener {
    void onBannerError(String error);
    void onBannerAdLoaded();
    void onBannerAdClicked();
}
