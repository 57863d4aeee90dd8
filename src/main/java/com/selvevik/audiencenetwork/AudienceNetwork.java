/*
 * Wraps an Audience Network interstitial for a Unity caller and forwards its SDK callbacks to a
 * UnityAdListener, reducing errors to their message text. The constructor, Load and Show each post
 * their SDK call to the Unity activity's UI thread. Because these posts run in order on one
 * thread, the ad created by the constructor exists before a later Load or Show uses it.
 */
package com.selvevik.audiencenetwork;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.unity3d.player.UnityPlayer;

public class AudienceNetwork implements InterstitialAdListener {
    
    /**
     * Taken when the object is built, so an activity that Unity replaces later is not followed.
     */
    private Activity activity = UnityPlayer.currentActivity;
    private InterstitialAd interstitialAd;
    private UnityAdListener listener;
    /**
     * Holds this because, inside the anonymous Runnable, this would refer to the Runnable.
     */
    private InterstitialAdListener self;
    
    public AudienceNetwork(final String placementId, UnityAdListener listener) {
        this.listener = listener;
        self = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd = new InterstitialAd(activity, placementId);
                interstitialAd.setAdListener(self);
            }
        });
    }
    
    public void Load() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        });
    }
    
    public void Show() {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                interstitialAd.show();
            }
        });
    }
    
    @Override
    public void onError(Ad ad, AdError adError) {
        listener.onError(adError.getErrorMessage());
    }
    
    @Override
    public void onAdLoaded(Ad ad) {
        listener.onAdLoaded();
    }
    
    @Override
    public void onInterstitialDisplayed(Ad ad) {
        listener.onInterstitialDisplayed();
    }
    
    @Override
    public void onInterstitialDismissed(Ad ad) {
        listener.onInterstitialDismissed();
    }
    
    @Override
    public void onAdClicked(Ad ad) {
        listener.onAdClicked();
    }
    
    /**
     * Frees the SDK ad only when the UI-thread creation has already run.
     */
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
