// Stand-in for Unity's UnityPlayer, which the game supplies: only the field the plug-ins read. Whoever
// plays the host (the example, the tests) sets it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
