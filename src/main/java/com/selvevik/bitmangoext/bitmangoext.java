/*
 * Static entry points the Unity side calls for native Android features: an alert dialog, a share
 * request, camera and album requests, and a rotation-lock query. Alert results go to the single
 * static niListener, which setListener must set before any dialog button is pressed. Camera, album
 * and share requests start NativeProxyActivity with the extras width, height, fileName and type
 * ("camera", "album" or "share"). init blocks its caller until a UI-thread check for the AsyncTask
 * class has run. Every call goes through UnityPlayer.currentActivity.
 */
package com.selvevik.bitmangoext;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class bitmangoext {
    
    static final int OPEN_GALLERY = 0;
    static final int OPEN_CAMERA_APP = 1;
    final static int SAVE_IMAGE = 2;
    public static NativeInterfaceListener niListener;
    
    /**
     * Reset to true by each init call and cleared only by the UI-thread check.
     */
    private static boolean isAsyncTaskExist = true;
    
    private bitmangoext() {
        
    }
    
    public static void setListener(NativeInterfaceListener listener) {
        niListener = listener;
        Log.v("NativeInterface", "bitmangoext : set Listener");
    }

    /**
     * Must be called off the UI thread. On the UI thread, runOnUiThread runs the runnable at once,
     * its notify finds no waiter, and the following wait never returns.
     */
    public static boolean init () {
        
        isAsyncTaskExist = true;
        
        final Runnable initRunnable = new Runnable() {
            @Override
            public void run() {
                try { 
                    Class.forName("android.os.AsyncTask");
                }
                catch(ClassNotFoundException e){ 
                    Log.e("NativeInterface", "android.os.AsyncTask not exist");
                    isAsyncTaskExist = false;
                }
                catch(Throwable e){
                }

                // wake the caller waiting on this runnable
                synchronized (this) {
                    // Inside the anonymous class, this is initRunnable itself, the same monitor
                    // the caller waits on.
                    notify();
                } 
            }
        };
        
        try {
            // The lock is taken before posting, so the UI thread cannot notify until wait has
            // released the monitor, and the wake-up cannot be missed.
            synchronized (initRunnable) {
                UnityPlayer.currentActivity.runOnUiThread(initRunnable);
                initRunnable.wait();
            }
        }
        catch ( InterruptedException e ) {
            // After an interrupt, the method returns whatever isAsyncTaskExist holds at that
            // moment, which is true if the check has not yet run.
            Log.e("NativeInterface", "Thread interrupted while waiting");
        }
        
        Log.v("NativeInterface", "init end");
        return isAsyncTaskExist;
    }

    /**
     * Passes an empty negative label, so only the positive button is shown.
     */
    public static void showAlert(final String title, final String message, final String positiveButton)
    {
        showAlert(title, message, positiveButton, "");
    }    

    public static void showAlert(final String title, final String message, final String positiveButton, final String negativeButton)
    {
        Log.d("SelvevikExt", "called showAlert");
        
        // With no activity, nothing is shown and no listener callback ever fires.
        if (UnityPlayer.currentActivity == null) {
            Log.e("SelvevikExt", "showAlert : Activity is null..");
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UnityPlayer.currentActivity);

                        alertDialogBuilder.setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(positiveButton,new DialogInterface.OnClickListener() {        
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Both buttons report through alertButtonClicked by label
                                        // text, so identical positive and negative labels cannot
                                        // be told apart.
                                        niListener.alertButtonClicked(positiveButton);
                                        dialog.dismiss();
                                    }
                                })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    Log.v("scjoo", "alert canceled");
                                    // Fires on back-press or an outside touch, and also after the
                                    // negative button, whose handler calls cancel.
                                    niListener.alertButtonCanceled();
                                    
                                }
                            });
                        // A null or empty label leaves out the negative button.
                        if( negativeButton != null && negativeButton.equals("") == false )
                            alertDialogBuilder.setNegativeButton(negativeButton,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int id)
                                                        {
                                                            niListener.alertButtonClicked(negativeButton);
                                                            // Unlike dismiss on the positive button, cancel also
                                                            // triggers the OnCancelListener, so a negative press
                                                            // reports alertButtonClicked and then
                                                            // alertButtonCanceled.
                                                            dialog.cancel();
                                                        }
                                                    });
                        
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    }
                });
        }
    }

    public static void showShare(String title, String message)
    {    
	    // Sends zero width and height and an empty file name, so the proxy receives the same
	    // extras as camera and album requests.
	    Intent proxyIntent = new Intent(UnityPlayer.currentActivity, NativeProxyActivity.class);
        proxyIntent.setType("text/plain");
        proxyIntent.putExtra("width", 0);
        proxyIntent.putExtra("height", 0);
        proxyIntent.putExtra("fileName", "");
        proxyIntent.putExtra("title", title);
        proxyIntent.putExtra("text", message);
        proxyIntent.putExtra("type", "share");
        UnityPlayer.currentActivity.startActivity (proxyIntent);        
    }

    /**
     * Returns false only when the setting reads exactly 1. If the read fails, autoRotate stays 0
     * and the method reports true (locked).
     */
    public static boolean isRotationLock()
    {    
        boolean isLockState = true;
        int autoRotate = 0;
        try {
            autoRotate = Settings.System.getInt(UnityPlayer.currentActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception e) {
            Log.i("RotationLockUtil", "Couldn't retrieve auto rotation setting: " + e.getMessage());
        }
    
        if (autoRotate == 1) {
            isLockState = false;
        }
    
        return isLockState;
    }

    /**
     * Returns at once without waiting for the photo; width, height and file name are passed
     * through unchanged.
     */
    public static void takePhoto(int nWidth, int nHeight, String strFileName)
    {    
	    Intent proxyActivityIntent = new Intent(UnityPlayer.currentActivity, NativeProxyActivity.class);
        proxyActivityIntent.putExtra("width", nWidth);
        proxyActivityIntent.putExtra("height", nHeight);
        proxyActivityIntent.putExtra("fileName", strFileName);
        proxyActivityIntent.putExtra("type", "camera");
        UnityPlayer.currentActivity.startActivity (proxyActivityIntent);        
    }

    /**
     * Same request as takePhoto, but with type "album"; it also returns at once.
     */
    public static void selectAlbum(int nWidth, int nHeight, String strFileName)
    {    
	    Intent proxyActivityIntent = new Intent(UnityPlayer.currentActivity, NativeProxyActivity.class);
        proxyActivityIntent.putExtra("width", nWidth);
        proxyActivityIntent.putExtra("height", nHeight);
        proxyActivityIntent.putExtra("fileName", strFileName);
        proxyActivityIntent.putExtra("type", "album");
        UnityPlayer.currentActivity.startActivity (proxyActivityIntent);        
    }
    
}
