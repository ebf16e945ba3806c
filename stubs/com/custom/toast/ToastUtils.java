// Stand-in for the custom toast library (not the real library): shows a short Android Toast.
package com.custom.toast;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class ToastUtils {

    /** Shows text in a short Toast over the current game activity; does nothing without one. */
    public static void show(final String text) {
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        Runnable showToast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showToast);
        }
    }
}
