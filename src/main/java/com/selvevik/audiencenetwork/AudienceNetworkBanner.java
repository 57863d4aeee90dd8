/*
 * Places an Audience Network banner at the bottom of the Unity activity and forwards its error,
 * load and click callbacks to a UnityAdBannerListener. The constructor posts view setup to the UI
 * thread. That setup adds a full-screen LinearLayout on top of the existing content, then adds an
 * AdView sized from the height string with bottom gravity. Load posts loadAd to the same thread,
 * so it runs after setup.
 */
package com.selvevik.audiencenetwork;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.unity3d.player.UnityPlayer;

public class AudienceNetworkBanner  implements AdListener {
    private Activity activity = UnityPlayer.currentActivity;
    private AdView adView;
    private UnityAdBannerListener listener;
    private AdListener self;
    
    public AudienceNetworkBanner(final String placementId, UnityAdBannerListener listener, final String height) {
        this.listener = listener;
        self = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout content = new LinearLayout(activity);
                // Each new banner object adds another full-screen layer to the activity's content.
                activity.addContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // "50" gives BANNER_320_50 and "90" gives BANNER_HEIGHT_90. Any other value,
                // including null, gives BANNER_HEIGHT_50; comparing from the literal avoids a
                // NullPointerException on null.
                if("50".equals(height)){
                    adView = new AdView(activity, placementId, AdSize.BANNER_320_50);
                }else if ("90".equals(height)){
                    adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_90);
                }else {
                    adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_50);
                }
                
                LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The container fills the screen height and is horizontal by default, so BOTTOM
                // pins the banner to the lower edge.
                adParams.gravity = Gravity.BOTTOM;
                content.addView(adView, adParams);
                adView.setAdListener(self);
            }
        });
    }
    
    /**
     * Queued behind the constructor's setup runnable, so adView is already built when loadAd runs.
     */
    public void Load() {
        // 로드 호출
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.loadAd();
            }
        });
    }
    
    @Override
    public void onError(Ad ad, AdError adError) {
        listener.onBannerError(adError.getErrorMessage());
    }
    
    @Override
    public void onAdLoaded(Ad ad) {
        listener.onBannerAdLoaded();
    }
    
    @Override
    public void onAdClicked(Ad ad) {
        listener.onBannerAdClicked();
    }
    
    /**
     * Destroys the view only if UI-thread setup has created it.
     */
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
