/*
 * Holds a static debug switch and converts density-independent pixels to device pixels with the
 * context's display metrics, dropping any fraction.
 */
package com.vellara.scan.barcode;

import android.content.Context;
import android.util.TypedValue;

public class BGAQRCodeUtil {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }
}
