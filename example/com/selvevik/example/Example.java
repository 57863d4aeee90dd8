/*
 * Runs the plug-ins in order as a game would: it sets UnityPlayer.currentActivity to a Robolectric
 * activity before any plug-in call, then calls LocalNotification, bitmangoext, AudienceNetwork and
 * acraext in turn and prints what each returns or reports. Each listener is set before the call
 * that reports through it. Dialogs the plug-ins open are clicked or cancelled through
 * Robolectric's shadows. The main looper is then idled so that the callbacks they queued run
 * before the next step.
 */
package com.selvevik.example;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.selvevik.LocalNotification;
import com.selvevik.audiencenetwork.AudienceNetwork;
import com.selvevik.audiencenetwork.UnityAdListener;
import com.selvevik.bitmangoext.NativeInterfaceListener;
import com.selvevik.bitmangoext.bitmangoext;
import com.selvevik.unityarca.acraext;
import com.unity3d.player.UnityPlayer;

import static org.robolectric.Shadows.shadowOf;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays Unity's part under Robolectric: makes an activity current, sets the plug-ins' listeners
 * and calls them as a game script would, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Runs gameScript through JUnitCore so that RobolectricTestRunner builds the Android
     * environment. A failure prints only its stack trace, and the exit code is 0 when every test
     * passed and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric's main thread lives on, so the run ends here
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void gameScript() {
        // setup() takes the activity through create, start and resume, so the plug-ins get a
        // resumed activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        LocalNotification notification = LocalNotification.instance();
        // The time string is in the MM/dd/yyyy HH:mm:ss form that LocalNotificationTest also uses,
        // and 2099 keeps it in the future. A past or unparsable time makes the call return false
        // and set nothing. The last argument, 1, is the code that unregistNotification takes.
        System.out.println("registNotification 12/31/2099 09:00:00 as 1: " + notification.registNotification("Daily bonus", "Come back", "12/31/2099 09:00:00", true, 1));
        // Returns true only when an alarm under that code was set, as LocalNotificationTest
        // checks, so here it should be true.
        System.out.println("unregistNotification 1: " + notification.unregistNotification(1));

        // The listener has to be in place before showAlert, since the button click reports through
        // it.
        bitmangoext.setListener(new NativeInterfaceListener() {
            public void takePhotoCanceled() { System.out.println("takePhotoCanceled"); }
            public void takePhotoSucceeded(String path) { System.out.println("takePhotoSucceeded " + path); }
            public void selectAlbumCanceled() { System.out.println("selectAlbumCanceled"); }
            public void selectAlbumSucceeded(String path) { System.out.println("selectAlbumSucceeded " + path); }
            public void alertButtonClicked(String label) { System.out.println("alertButtonClicked " + label); }
            public void alertButtonCanceled() { System.out.println("alertButtonCanceled"); }
            public void showShareClosed(boolean isSuccess) { System.out.println("showShareClosed " + isSuccess); }
        });
        bitmangoext.showAlert("Quit?", "Your progress is saved.", "Quit", "Stay");
        // Clicks the positive button, labelled Quit, which reports alertButtonClicked with that
        // label.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click or the dialog queued on the main looper before the next call.
        shadowOf(Looper.getMainLooper()).idle();
        // True when the system auto-rotate setting (ACCELEROMETER_ROTATION) is 0, false when it is
        // 1, as bitmangoextTest checks.
        System.out.println("isRotationLock: " + bitmangoext.isRotationLock());

        // An empty placement id would make Load report onError "No placement id" instead of
        // onAdLoaded.
        AudienceNetwork interstitial = new AudienceNetwork("my-placement", new UnityAdListener() {
            public void onError(String error) { System.out.println("onError " + error); }
            public void onAdLoaded() { System.out.println("onAdLoaded"); }
            public void onInterstitialDisplayed() { System.out.println("onInterstitialDisplayed"); }
            public void onInterstitialDismissed() { System.out.println("onInterstitialDismissed"); }
            public void onAdClicked() { System.out.println("onAdClicked"); }
        });
        interstitial.Load();
        // Show must follow Load. It opens the interstitial as a dialog and reports
        // onInterstitialDisplayed.
        interstitial.Show();
        // Cancelling the latest dialog closes the ad the way the player would, and idling the
        // looper lets onInterstitialDismissed arrive.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        // Sets the GUID custom data that later crash reports carry. The print below reads it back
        // together with the configured form URI.
        acraext.setGUID("player-42");
        System.out.println("crash report GUID: " + ACRA.getErrorReporter().getCustomData("GUID") + ", form URI: " + ACRA.getConfig().formUri());
    }
}
