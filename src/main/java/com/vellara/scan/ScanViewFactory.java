/*
 * Creates the native scan views for the three view ids that ScanPlugin registers, picking the view
 * class by the mode given at construction. HW_MIN and HW_FULL both build HmsScanView and differ
 * only in its final boolean. Any other mode builds FlutterScanView, and the creation arguments
 * decoded with StandardMessageCodec are ignored.
 */
package com.vellara.scan;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class ScanViewFactory extends PlatformViewFactory {
    static final int NORMAL = 0;
    static final int HW_MIN = 1;
    static final int HW_FULL = 2;
    private final BinaryMessenger messenger;
    private final Activity activity;
    private final int type;

    ScanViewFactory(Activity activity, BinaryMessenger messenger,int type) {
        super(StandardMessageCodec.INSTANCE);
        this.activity = activity;
        this.messenger = messenger;
        this.type = type;
    }

    @Override
    public PlatformView create(Context context, int id, Object o) {
        if(type==HW_MIN){
            return new HmsScanView(activity, context, messenger, id,false);
        }else if(type==HW_FULL){
            return new HmsScanView(activity, context, messenger, id,true);
        }
        // NORMAL and any other unmatched type value end up here.
        return new FlutterScanView(activity,context, messenger, id);
    }
}
