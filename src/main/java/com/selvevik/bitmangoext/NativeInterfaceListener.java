/*
 * Outcomes of photo, album, alert and share requests, reported back to the Unity side; successful
 * photo and album results carry a path string.
 */
package com.selvevik.bitmangoext;

public interface NativeInterfaceListener {
    void takePhotoCanceled();
    void takePhotoSucceeded(String path);
    void selectAlbumCanceled();
    void selectAlbumSucceeded(String path);
    void alertButtonClicked(String label);
    void alertButtonCanceled();
    void showShareClosed(boolean isSuccess);
        
}
