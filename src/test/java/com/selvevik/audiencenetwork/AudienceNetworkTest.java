/*
 * Checks that AudienceNetwork and AudienceNetworkBanner pass the ad callbacks on to the Unity
 * listener interfaces. Both listeners append to heard, so each test asserts the whole ordered list
 * of calls. The interstitial appears as a dialog whose content view is clicked and then dismissed.
 * The banner is added to the activity content as an overlay, whose layout is read after the main
 * looper is idled.
 */
package com.selvevik.audiencenetwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudienceNetworkTest {

    private final List<String> heard = new ArrayList<String>();
    private Activity activity;

    private final UnityAdListener adListener = new UnityAdListener() {
        public void onError(String error) { heard.add("onError " + error); }
        public void onAdLoaded() { heard.add("onAdLoaded"); }
        public void onInterstitialDisplayed() { heard.add("onInterstitialDisplayed"); }
        public void onInterstitialDismissed() { heard.add("onInterstitialDismissed"); }
        public void onAdClicked() { heard.add("onAdClicked"); }
    };

    private final UnityAdBannerListener bannerListener = new UnityAdBannerListener() {
        public void onBannerError(String error) { heard.add("onBannerError " + error); }
        public void onBannerAdLoaded() { heard.add("onBannerAdLoaded"); }
        public void onBannerAdClicked() { heard.add("onBannerAdClicked"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void interstitialCallbacksReachTheUnityListener() {
        AudienceNetwork ad = new AudienceNetwork("placement", adListener);
        ad.Load();
        ad.Show();
        Dialog shown = ShadowDialog.getLatestDialog();
        ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).performClick();
        shown.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // After onDestroy, a second Load reports nothing, which is why the list ends at the
        // dismissal.
        ad.onDestroy();
        ad.Load();
        assertEquals(List.of("onAdLoaded", "onInterstitialDisplayed", "onAdClicked", "onInterstitialDismissed"), heard);

        // A fresh ad with an empty placement id reports the error as the fifth entry.
        new AudienceNetwork("", adListener).Load();
        assertEquals("onError No placement id", heard.get(4));
    }

    /** The banner view, after the overlay it sits in has been laid out. */
    private ViewGroup bannerOverlay(String height) {
        // Each call adds another overlay, so the newest one is the last child of the content view.
        new AudienceNetworkBanner("placement", bannerListener, height).Load();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Layout runs on the main looper, so heights are set only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void bannerSitsAtTheBottomAsTallAsAsked() {
        float density = activity.getResources().getDisplayMetrics().density;
        for (String height : new String[] {"90", "50", "other"}) {
            ViewGroup overlay = bannerOverlay(height);
            // Only "90" gives a 90 dp banner; any other string, such as "other", gives 50 dp. For
            // example, at density 2 that would be 100 px.
            assertEquals(Math.round((height.equals("90") ? 90 : 50) * density), overlay.getChildAt(0).getHeight());
            // The banner's bottom equals the overlay's height, so it sits at the bottom edge.
            assertEquals(overlay.getHeight(), overlay.getChildAt(0).getBottom());
        }
        bannerOverlay("50").getChildAt(0).performClick();
        // Four loads, three in the loop and one just above, each report once, followed by the
        // click.
        assertEquals(List.of("onBannerAdLoaded", "onBannerAdLoaded", "onBannerAdLoaded", "onBannerAdLoaded", "onBannerAdClicked"), heard);

        new AudienceNetworkBanner("", bannerListener, "50").Load();
        // The sixth entry is the empty placement id, reported through the banner listener.
        assertEquals("onBannerError No placement id", heard.get(5));
    }
}
