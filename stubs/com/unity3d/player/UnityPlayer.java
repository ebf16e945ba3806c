// Stand-in for the Unity runtime's UnityPlayer (not the real Unity engine): it holds the current
// activity and prints the messages that would go to the Unity scene.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    /** The activity that hosts the game, set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    /** Prints the message that Unity would receive: Unity <- obj.method(msg). */
    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("Unity <- " + obj + "." + method + "(" + msg + ")");
    }
}
