// Stand-in for Huawei Scan Kit (not served by any registry): only the members the plug-in calls; decoding is handed on to ZXing.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {
    /** Starts the scan screen; its HmsScan comes back under SCAN_RESULT in the activity result. */
    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(activity, ScanKitActivity.class).putExtra("scanTypes", options.mode);
        activity.startActivityForResult(intent, requestCode);
    }
}
