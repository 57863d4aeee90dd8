// Stand-in for the Facebook Audience Network SDK, which the game supplies: an ad's callbacks.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);
    void onAdLoaded(Ad ad);
    void onAdClicked(Ad ad);
}
