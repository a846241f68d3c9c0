/*
 * Embeds a phone-camera barcode reader in a Flutter platform view and broadcasts what it decodes.
 * The constructor opens a method channel for this view, builds the preview container, styles the
 * overlay and starts an asynchronous connect. When the connection state reports Connected,
 * readerConnected enables the symbologies, sends the device settings and starts scanning. Decoded
 * reads arrive in onReadResultReceived and leave as Android broadcasts through sendResult. Flutter
 * can pause and resume decoding over the channel, and dispose detaches the channel and shuts the
 * reader down; every callback works on the single readerDevice field.
 */
package com.vellara.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.caverock.androidsvg.SVG;
import com.cognex.dataman.sdk.ConnectionState;
import com.cognex.mobile.barcode.sdk.ReadResult;
import com.cognex.mobile.barcode.sdk.ReadResults;
import com.cognex.mobile.barcode.sdk.ReaderDevice;
import com.manateeworks.MWOverlay;
import com.vellara.scan.barcode.BGAQRCodeUtil;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

/**
 * This class is itself the reader's device listener and connection listener, so every SDK callback
 * lands on this instance.
 */
public class FlutterScanView implements PlatformView, MethodChannel.MethodCallHandler, ReaderDevice.ReaderDeviceListener, ReaderDevice.OnConnectionCompletedListener {

    /**
     * Each accepted read is broadcast with this action, so a receiver must register for exactly
     * this string.
     */
    private static final String SCAN_ACTION_BARCODE = "com.zlxx356.barcode";
    private Context context;
    private static final String TAG="FlutterScanView";
    private ReaderDevice readerDevice;
    private ScanCodeView rlPreviewContainer;
    private final MethodChannel methodChannel;

    FlutterScanView(Activity activity, Context context, BinaryMessenger messenger, int id) {
        // The view id in the channel name gives each embedded scan view its own channel, so
        // several views can run at once without their calls crossing.
        methodChannel = new MethodChannel(messenger, "com.vellara.scan/scanview_" + id);
        methodChannel.setMethodCallHandler(this);

        this.context = context;
        int height = BGAQRCodeUtil.dp2px(context, 160);
        this.rlPreviewContainer = new ScanCodeView(context, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                height);
        rlPreviewContainer.setLayoutParams(lp);
        // These MWOverlay fields are static, so the legacy green style set here applies to the
        // whole process and not only to this view.
        MWOverlay.overlayMode = MWOverlay.OverlayMode.OM_LEGACY;
        // 设置定位线颜色
        MWOverlay.locationLineColor = Color.GREEN;
        // 设置视窗线颜色
        MWOverlay.viewportLineColor = Color.GREEN;
        // 设置闪烁点颜色
        MWOverlay.blinkingLineColor = Color.GREEN;
        MWOverlay.locationLineWidth = 2;
        // The reader draws its camera preview into rlPreviewContainer, so the container must be
        // built and sized before this call.
        readerDevice = ReaderDevice.getPhoneCameraDevice(activity, 0, 1, rlPreviewContainer);
        readerDevice.setReaderDeviceListener(this);
        // connect returns before the device is ready: a failure is reported to
        // onConnectionCompleted, and success arrives through onConnectionStateChanged, which is
        // where scanning actually starts.
        readerDevice.connect(this);

    }
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // startSpot and stopSpot only pause or resume decoding. The camera belongs to
        // readerDevice, so offScan, stopCamera and startCamera are answered with "ok" but change
        // nothing, and unknown names get notImplemented.
        switch (call.method) {
            case "startSpot":
                // 开始识别
                readerDevice.startScanning();
                result.success("ok");
                break;
            case "stopSpot":
                // 停止识别
                readerDevice.stopScanning();
                result.success("ok");
                break;
            case "offScan":
            case "stopCamera":
            case "startCamera":
                result.success("ok");
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public View getView() {
        return rlPreviewContainer;
    }

    @Override
    public void dispose() {
        // Availability listening is stopped before disconnecting so onAvailabilityChanged cannot
        // reconnect a disposed view. The channel lets go of this view first.
        methodChannel.setMethodCallHandler(null);
        readerDevice.stopScanning();
        readerDevice.stopAvailabilityListening();
        readerDevice.disconnect();
    }
    private void readerDisconnected() {
        Log.d(TAG, "onDisconnected");
    }
    /**
     * Runs on every change to Connected, including reconnects started by onAvailabilityChanged, so
     * the settings are applied again each time and scanning restarts without any startSpot call.
     */
    private void readerConnected() {
        Log.d(TAG, "onConnected");
        // Make sure our symbology is enabled
        readerDevice.setSymbologyEnabled(ReaderDevice.Symbology.C128, true, null);
        readerDevice.setSymbologyEnabled(ReaderDevice.Symbology.QR, true, null);
        // These commands go to the device's DataMan system after both symbologies are enabled, and
        // scanning starts only once all four have been sent.
        readerDevice.getDataManSystem().sendCommand("SET TRIGGER.TYPE 5");
        readerDevice.getDataManSystem().sendCommand("SET VIBRATION.GOOD OFF");
        readerDevice.getDataManSystem().sendCommand("SET BEEP.GOOD 0 1");
        readerDevice.getDataManSystem().sendCommand("SET DECODER.MAX-SCAN-TIMEOUT 0");
        readerDevice.startScanning();
    }

    @Override
    public void onConnectionStateChanged(ReaderDevice readerDevice) {
        // Only Connected and Disconnected are acted on; any other state is ignored.
        if (readerDevice.getConnectionState() == ConnectionState.Connected) {
            readerConnected();
        } else if (readerDevice.getConnectionState() == ConnectionState.Disconnected) {
            readerDisconnected();
        }
    }
    private static Bitmap renderSvg(String svgString, Bitmap bitmap) {
        try {
            SVG svg = SVG.getFromString(svgString);
            svg.setDocumentHeight(bitmap.getHeight());
            svg.setDocumentWidth(bitmap.getWidth());
            Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
            Canvas canvas = new Canvas(copy);
            svg.renderToCanvas(canvas);
            return copy;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static Bitmap renderSvg(String svgString, int width, int height) {
        try {
            SVG svg = SVG.getFromString(svgString);
            svg.setDocumentHeight(height);
            svg.setDocumentWidth(width);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            svg.renderToCanvas(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private void sendResult(String result) {
        // Reads of 8 characters or fewer are dropped silently: a 9-character code is broadcast, an
        // 8-character one is not.
        if (result.length() > 8) { //只处理长度大于8的结果
            Intent intent = new Intent();
            intent.putExtra("value", result);
            intent.putExtra("img", "");
            intent.setAction(SCAN_ACTION_BARCODE);
            // The result goes out only as a broadcast on the context; nothing is sent back over
            // the method channel.
            context.sendBroadcast(intent);
        }
    }
    @Override
    public void onReadResultReceived(ReaderDevice readerDevice, ReadResults readResults) {
        // Sub-results take precedence. When that list is non-empty, each good sub-result is
        // broadcast, possibly several in one callback, and the top-level results are ignored.
        // Otherwise only the result at index 0 is checked.
        if (readResults.getSubResults() != null && readResults.getSubResults().size() > 0) {
            for (ReadResult subResult : readResults.getSubResults()) {
                if (subResult.isGoodRead()) {
                    sendResult(subResult.getReadString());
                }
            }
        }
        else if (readResults.getCount() > 0) {
            // Get the latest result
            ReadResult result = readResults.getResultAt(0);
            if (result.isGoodRead()) {
                // Process the result data
                sendResult(result.getReadString());
            }
        }
    }

    @Override
    public void onAvailabilityChanged(ReaderDevice readerDevice) {
        // Becoming available starts a fresh connect, which leads back to readerConnected; any
        // other availability is only logged as a disconnect.
        if (readerDevice.getAvailability() == ReaderDevice.Availability.AVAILABLE) {
            this.readerDevice.connect(this);
        } else {
            readerDisconnected();
        }
    }

    @Override
    public void onConnectionCompleted(ReaderDevice readerDevice, Throwable throwable) {
        // A failed connect is only logged and is not retried here, so the reader stays idle until
        // another availability change reconnects it.
        if (throwable != null) {
            Log.e(TAG, "连接失败");
            readerDisconnected();
        }
    }
}
