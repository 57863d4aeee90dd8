/*
 * Checks bitmangoext from the game's side. Each test starts with a fresh activity as
 * UnityPlayer.currentActivity and a listener that appends every callback to heard, so results are
 * asserted as an ordered list. Calls that need another app go through NativeProxyActivity:
 * startProxy builds the proxy from the intent the plug-in started on the current activity, and
 * answer feeds it the result the camera, gallery or chooser would give. Alerts are driven through
 * ShadowAlertDialog, and saved pictures are decoded back from the reported path to check their
 * size.
 */
package com.selvevik.bitmangoext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class bitmangoextTest {

    private final List<String> heard = new ArrayList<String>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        bitmangoext.setListener(new NativeInterfaceListener() {
            public void takePhotoCanceled() { heard.add("takePhotoCanceled"); }
            public void takePhotoSucceeded(String path) { heard.add("takePhotoSucceeded " + path); }
            public void selectAlbumCanceled() { heard.add("selectAlbumCanceled"); }
            public void selectAlbumSucceeded(String path) { heard.add("selectAlbumSucceeded " + path); }
            public void alertButtonClicked(String label) { heard.add("alertButtonClicked " + label); }
            public void alertButtonCanceled() { heard.add("alertButtonCanceled"); }
            public void showShareClosed(boolean isSuccess) { heard.add("showShareClosed " + isSuccess); }
        });
    }

    /** Starts the proxy activity that the last call asked for, as Android would. */
    private NativeProxyActivity startProxy() {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // call handles the next request exactly once.
        return Robolectric.buildActivity(NativeProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** Answers the activity that the proxy started for a result. */
    private Intent answer(NativeProxyActivity proxy, int resultCode, Intent data) {
        // Takes the intent the proxy started in onCreate, and receiveResult hands it back with the
        // given code and data to onActivityResult.
        Intent started = shadowOf(proxy).getNextStartedActivityForResult().intent;
        shadowOf(proxy).receiveResult(started, resultCode, data);
        // Every branch of onActivityResult ends in finish(), so this holds for successes and
        // cancels alike.
        assertTrue(proxy.isFinishing());
        return started;
    }

    @Test
    public void initOffTheUiThreadFindsAsyncTask() throws Exception {
        // init runs on a worker thread while this thread keeps idling the main looper, so any work
        // init waits for on the UI thread can run. The loop stops after 500 rounds of 10 ms or as
        // soon as init is done.
        FutureTask<Boolean> init = new FutureTask<Boolean>(bitmangoext::init);
        new Thread(init).start();
        for (int i = 0; i < 500 && !init.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The result must arrive within 5 seconds and be true.
        assertTrue(init.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void alertReportsItsButtons() {
        // Two labels give a positive and a negative button, and clicking either one reports its
        // own label.
        bitmangoext.showAlert("Title", "Message", "Yes", "No");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        bitmangoext.showAlert("Title", "Message", "Yes", "No");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // With only one label, the negative button is hidden.
        bitmangoext.showAlert("Title", "Message", "Yes");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Back cancels the dialog, which is reported as alertButtonCanceled rather than as a
        // click.
        alert.onBackPressed();
        // A null second label also hides the negative button. Idling lets the queued dialog
        // callbacks report before the list is checked.
        bitmangoext.showAlert("Title", "Message", "Yes", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(List.of("alertButtonClicked Yes", "alertButtonClicked No", "alertButtonCanceled", "alertButtonCanceled"), heard);
    }

    @Test
    public void shareOpensAChooserAndReportsItsResult() {
        bitmangoext.showShare("Share title", "Shared text");
        // RESULT_OK with no data is enough, because a share reports only the result code.
        Intent chooser = answer(startProxy(), Activity.RESULT_OK, null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share title", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Shared text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(List.of("showShareClosed true"), heard);
    }

    @Test
    public void rotationIsLockedUnlessAutoRotateIsOn() {
        // Auto-rotate on (1) means not locked, and off (0) means locked.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertFalse(bitmangoext.isRotationLock());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        assertTrue(bitmangoext.isRotationLock());
    }

    /**
     * A reported entry is the callback name, a space and the absolute path. The file must decode
     * to the requested 40x30, whatever the size of the source.
     */
    private static void assertSavedPicture(String heard, String prefix) {
        assertTrue(heard, heard.startsWith(prefix + " "));
        Bitmap saved = BitmapFactory.decodeFile(heard.substring(prefix.length() + 1));
        assertEquals(40, saved.getWidth());
        assertEquals(30, saved.getHeight());
    }

    @Test
    public void takePhotoSavesTheScaledPictureOrReportsACancel() {
        bitmangoext.takePhoto(40, 30, "photo.png");
        // The camera's answer carries an 8x6 bitmap in the data extra, which the proxy scales up
        // to 40x30 before saving.
        Intent camera = answer(startProxy(), Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertSavedPicture(heard.get(0), "takePhotoSucceeded");

        bitmangoext.takePhoto(40, 30, "photo.png");
        // A cancelled result with no data yields no path, which is reported as takePhotoCanceled.
        answer(startProxy(), Activity.RESULT_CANCELED, null);
        assertEquals("takePhotoCanceled", heard.get(1));
    }

    @Test
    public void selectAlbumSavesThePickedPictureOrReportsACancel() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // The gallery's answer is a content URI, so the shadow content resolver is set to return
        // an 8x6 PNG for it when the proxy opens it.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

        // From here the flow matches the camera's, except that the picture is read from the URI
        // instead of from an extra.
        bitmangoext.selectAlbum(40, 30, "album.png");
        Intent gallery = answer(startProxy(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertSavedPicture(heard.get(0), "selectAlbumSucceeded");

        bitmangoext.selectAlbum(40, 30, "album.png");
        answer(startProxy(), Activity.RESULT_CANCELED, null);
        assertEquals("selectAlbumCanceled", heard.get(1));
    }

    @Test
    @Config(application = NativeInterfaceApplication.class)
    public void nativeInterfaceApplicationStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NativeInterfaceApplication);
    }
}
