/*
 * Vibrates the device once for 300 milliseconds through the activity's vibrator service, and does
 * nothing when that service lookup gives null.
 */
package com.vellara.scan;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
    private static final long VIBRATE_MILLIS = 300;

    /**
     * 短振动提示
     */
    public static void Vibrate(Activity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_MILLIS);
        }
    }
}
