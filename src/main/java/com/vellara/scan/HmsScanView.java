/*
 * Wraps an HwScanView as a Flutter platform view that is driven over its own method channel. The
 * constructor starts the camera at once and begins recognition, showing the scan rectangle only
 * when fullMode is false. After that, Flutter switches recognition and the camera on and off
 * through the channel until dispose detaches the handler and destroys the view.
 */
package com.vellara.scan;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.vellara.scan.draw.HwScanView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

public class HmsScanView  implements PlatformView, MethodChannel.MethodCallHandler{
    private static final String SCAN_ACTION_BARCODE = "com.zlxx356.barcode";
    private static final String TAG="HmsScanView";
    private HwScanView hwScanView;
    private final MethodChannel methodChannel;

    HmsScanView(Activity activity, Context context,
                BinaryMessenger messenger, int id, boolean fullMode) {
        // The view id in the channel name keeps each scan view's calls on a separate channel.
        methodChannel = new MethodChannel(messenger, "com.vellara.scan/scanview_" + id);
        methodChannel.setMethodCallHandler(this);

        this.hwScanView = new HwScanView(context, null, fullMode);
        hwScanView.startCamera();
        if (fullMode) {
            hwScanView.startSpot();
        } else {
            hwScanView.startSpotAndShowRect();
        }
    }
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each recognised method answers "ok" after its call returns, offScan is accepted but does
        // nothing, and an unknown name gets notImplemented, which the Dart side sees as a
        // MissingPluginException.
        switch (call.method) {
            case "startSpot":
                // 开始识别
                hwScanView.startSpot();
                result.success("ok");
                break;
            case "stopSpot":
                // 停止识别
                hwScanView.stopSpot();
                result.success("ok");
                break;
            case "offScan":
                result.success("ok");
                break;
            case "stopCamera":
                // 停止预览，释放相机；startCamera 重新打开
                hwScanView.stopCamera();
                result.success("ok");
                break;
            case "startCamera":
                // 启动预览
                hwScanView.startCamera();
                result.success("ok");
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public View getView() {
        return hwScanView;
    }

    @Override
    public void dispose() {
        // The channel lets go of this view, then onDestroy releases the camera.
        methodChannel.setMethodCallHandler(null);
        hwScanView.onDestroy();
    }
}
