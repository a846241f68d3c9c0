// Stand-in for the Cognex mobile barcode SDK (not served by any registry): only the members the plug-in calls.
// The reader runs on the phone camera (android.hardware.Camera, no preview shown) and decodes its
// NV21 preview frames with ZXing for the enabled symbologies.
package com.cognex.mobile.barcode.sdk;

import android.app.Activity;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.cognex.dataman.sdk.ConnectionState;
import com.cognex.dataman.sdk.DataManSystem;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ReaderDevice implements Camera.PreviewCallback {
    /** Trigger type 5 keeps reading after a good read; any other stops scanning after it. */
    private static final String CONTINUOUS_TRIGGER = "5";

    public enum Symbology {
        C128(BarcodeFormat.CODE_128),
        QR(BarcodeFormat.QR_CODE);

        final BarcodeFormat format;

        Symbology(BarcodeFormat format) {
            this.format = format;
        }
    }

    public enum Availability {
        AVAILABLE,
        UNAVAILABLE
    }

    public interface ReaderDeviceListener {
        void onConnectionStateChanged(ReaderDevice readerDevice);

        void onReadResultReceived(ReaderDevice readerDevice, ReadResults readResults);

        void onAvailabilityChanged(ReaderDevice readerDevice);
    }

    public interface OnConnectionCompletedListener {
        void onConnectionCompleted(ReaderDevice readerDevice, Throwable error);
    }

    private final DataManSystem dataManSystem = new DataManSystem();
    private final List<BarcodeFormat> formats = new ArrayList<>();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private ReaderDeviceListener listener;
    private ConnectionState connectionState = ConnectionState.Disconnected;
    private Camera camera;

    private ReaderDevice() {
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /**
     * All four arguments are ignored in this stub and no preview is shown, whereas the Cognex SDK
     * uses the camera mode, preview option and container to set up and show its camera preview.
     */
    public static ReaderDevice getPhoneCameraDevice(Activity activity, int cameraMode, int previewOption,
                                                    ViewGroup container) {
        return new ReaderDevice();
    }

    public void setReaderDeviceListener(ReaderDeviceListener listener) {
        this.listener = listener;
    }

    public void connect(OnConnectionCompletedListener callback) {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
        } catch (RuntimeException e) {
            callback.onConnectionCompleted(this, e);
            return;
        }
        setConnectionState(ConnectionState.Connected);
        callback.onConnectionCompleted(this, null);
    }

    public void disconnect() {
        if (camera != null) {
            stopScanning();
            camera.release();
            camera = null;
        }
        setConnectionState(ConnectionState.Disconnected);
    }

    private void setConnectionState(ConnectionState state) {
        connectionState = state;
        if (listener != null) {
            listener.onConnectionStateChanged(this);
        }
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /** The phone camera never goes away. */
    public Availability getAvailability() {
        return Availability.AVAILABLE;
    }

    /** Nothing to stop: the phone camera's availability never changes. */
    public void stopAvailabilityListening() {
    }

    public DataManSystem getDataManSystem() {
        return dataManSystem;
    }

    public void setSymbologyEnabled(Symbology symbology, boolean enable, Object listener) {
        formats.remove(symbology.format);
        if (enable) {
            formats.add(symbology.format);
        }
    }

    public void startScanning() {
        if (camera != null) {
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
    }

    public void stopScanning() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (formats.isEmpty()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false))), hints);
        } catch (NotFoundException e) {
            return;
        }
        if (!CONTINUOUS_TRIGGER.equals(dataManSystem.get("TRIGGER.TYPE"))) {
            stopScanning();
        }
        listener.onReadResultReceived(this, new ReadResults(Collections.singletonList(new ReadResult(result.getText()))));
    }
}
