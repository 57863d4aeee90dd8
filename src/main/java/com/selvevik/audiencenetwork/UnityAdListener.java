/*
 * Interstitial events sent back to the Unity side, with errors passed as message text.
 */
package com.selvevik.audiencenetwork;

public interface UnityAdListener {
    void onError(String error);
    void onAdLoaded();
    void onInterstitialDisplayed();
    void onInterstitialDismissed();
    void onAdClicked();
}
