// Stand-in for Huawei Scan Kit (not served by any registry): only the members the plug-in calls; decoding is handed on to ZXing.
// The scan screen is a plain stand-in: it has no camera and ends cancelled.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.os.Bundle;

public class ScanKitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
