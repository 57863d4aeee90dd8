/*
 * At process start this class logs, checks by reflection that the AsyncTask class can be loaded,
 * and logs when it cannot. Any other Throwable from the check is swallowed so startup continues.
 * It then builds an AsyncTask without executing it, whose background step would return an empty
 * set, and finally calls super.onCreate.
 */
package com.selvevik.bitmangoext;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class NativeInterfaceApplication extends Application {

    @Override
    public void onCreate() {

        Log.e("NativeInterface", "NativeInterfaceApplication onCreate Called");

        try {
            Class.forName("android.os.AsyncTask");
        }
        catch(ClassNotFoundException e) {
            Log.e("NativeInterface", "android.os.AsyncTask not exist.");
        }
        catch(Throwable e) {
        }

        new AsyncTask<Void, Void, Set<String>>() {
            @Override
            protected Set<String> doInBackground(Void... params) {
                Set<String> s = new HashSet<String>();
                return s;
            }

            @Override
            protected void onPostExecute(Set<String> result) {
            }
        };

        super.onCreate();
    }
}
