/*
 * Handles one request from bitmangoext in its own activity. onCreate reads the extras, starts the
 * camera, the gallery or a share chooser for a result, and keeps width, height and fileName in
 * fields for the later callback. onActivityResult turns the result into exactly one listener call
 * and then finishes. For pictures, the bitmap comes from the camera's data extra or is decoded
 * from the picked content URI, and savePicture scales it and writes a PNG; a null at any step is
 * reported as a cancel. bitmangoext.niListener is called without a null check, so it has to be set
 * before this activity starts.
 */
package com.selvevik.bitmangoext;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Translucent activity that bitmangoext starts to open the camera app, the gallery or a share
 * chooser for a result. It reports the result through bitmangoext.niListener and finishes.
 */
public class NativeProxyActivity extends Activity {

    /**
     * Request code of the share chooser. It must differ from bitmangoext.OPEN_CAMERA_APP and
     * OPEN_GALLERY, because onActivityResult picks its branch by code alone.
     */
    static final int SHOW_SHARE = 3;

    private int width;
    private int height;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Missing width or height extras become 0, and a missing fileName becomes null; all three
        // are used later by savePicture.
        width = intent.getIntExtra("width", 0);
        height = intent.getIntExtra("height", 0);
        fileName = intent.getStringExtra("fileName");
        String type = intent.getStringExtra("type");

        if ("camera".equals(type)) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), bitmangoext.OPEN_CAMERA_APP);
        } else if ("album".equals(type)) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), bitmangoext.OPEN_GALLERY);
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("text"));
            startActivityForResult(Intent.createChooser(sendIntent, intent.getStringExtra("title")), SHOW_SHARE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A share reports only whether the chooser returned RESULT_OK; any data it returns is
        // ignored.
        if (requestCode == SHOW_SHARE) {
            bitmangoext.niListener.showShareClosed(resultCode == RESULT_OK);
        } else {
            String path = null;
            if (resultCode == RESULT_OK && data != null) {
                // The camera app returns a small bitmap in the data extra, while the gallery
                // returns a content URI, which loadPicture decodes.
                Bitmap picture = requestCode == bitmangoext.OPEN_CAMERA_APP ? data.getParcelableExtra("data") : loadPicture(data.getData());
                path = savePicture(picture);
            }

            // Any code that is neither the share code nor the camera code is reported as a gallery
            // result.
            if (requestCode == bitmangoext.OPEN_CAMERA_APP) {
                if (path == null) bitmangoext.niListener.takePhotoCanceled();
                else bitmangoext.niListener.takePhotoSucceeded(path);
            } else {
                if (path == null) bitmangoext.niListener.selectAlbumCanceled();
                else bitmangoext.niListener.selectAlbumSucceeded(path);
            }
        }
        // Called on every branch, so the translucent activity closes after its one report.
        finish();
    }

    private Bitmap loadPicture(Uri uri) {
        if (uri == null) return null;
        // try-with-resources closes the stream. decodeStream returns null for data it cannot
        // decode, which savePicture then treats as no picture.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("NativeInterface", "could not read picture: " + e.getMessage());
            return null;
        }
    }

    /**
     * Scales the picture to width x height and saves it as PNG under fileName in the app's files
     * folder. Returns its path, or null when there is no picture or it could not be saved.
     */
    private String savePicture(Bitmap picture) {
        if (picture == null) return null;
        File file = new File(getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value of 100, and FileOutputStream overwrites any earlier
            // file of the same name. For example, an 8x6 camera bitmap with width 40 and height 30
            // is saved as 40x30, as bitmangoextTest checks.
            Bitmap.createScaledBitmap(picture, width, height, true).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("NativeInterface", "could not save picture: " + e.getMessage());
            return null;
        }
        return file.getAbsolutePath();
    }
}
