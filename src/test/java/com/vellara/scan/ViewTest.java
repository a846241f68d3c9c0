/*
 * Tests the three platform views by pushing synthetic NV21 frames into the camera each view
 * opened, reached through private fields, and checking the scan events the host receives. The
 * scanview type decodes through ReaderDevice and sends only codes longer than eight characters,
 * with an empty img. The two framed types decode through QRCodeView and send one event per read
 * with the path of a saved JPEG. After that read they stay silent until the view's own method
 * channel restarts spotting and the camera. Each test ends by disposing the view and checking that
 * the camera was released.
 */
package com.vellara.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.cognex.mobile.barcode.sdk.ReaderDevice;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.vellara.scan.draw.QRCodeView;

import io.flutter.plugin.platform.PlatformView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** The three camera views, fed NV21 frames through Robolectric's camera (640x480 preview). */
@RunWith(RobolectricTestRunner.class)
public class ViewTest extends Host {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    /** A white frame with the code drawn at left, top; no code when text is null. */
    private static byte[] frame(BarcodeFormat format, String text, int left, int top, int width, int height) throws Exception {
        // NV21 holds a full-size luma plane followed by interleaved chroma at half that size, so
        // 640x480 needs 460800 bytes. Luma 255 with chroma 128 gives a white frame without colour.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, 0, WIDTH * HEIGHT, (byte) 255);
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        // A null text gives an empty 1x1 matrix, so nothing is drawn. Otherwise ZXing renders the
        // code at the requested size, and each dark module sets luma 0, offset by left and top.
        BitMatrix code = text == null ? new BitMatrix(1) : new MultiFormatWriter().encode(text, format, width, height);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    nv21[(top + y) * WIDTH + left + x] = 0;
                }
            }
        }
        return nv21;
    }

    /**
     * The field is looked up on the given type, which may be a superclass of the owner, as
     * QRCodeView is for mCamera.
     */
    private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private PlatformView create(String viewType, int id) {
        return registrar.platformViewRegistry().getFactory("com.vellara.scan/" + viewType).create(host, id, null);
    }

    private void assertViewCalls(int id, String... methods) {
        for (String method : methods) {
            // Each call goes to the channel named after the view id and must reply ok; the method
            // name serves as the assertion message.
            assertEquals(method, "ok", callOn("com.vellara.scan/scanview_" + id, method).value);
        }
    }

    @Test
    public void cameraReaderSendsReadsLongerThanEightCharacters() throws Exception {
        listen();
        PlatformView view = create("scanview", 3);
        assertNotNull(((ScanCodeView) view.getView()).getImageView());
        // The camera sits two private fields deep: the view's readerDevice, then that
        // ReaderDevice's camera.
        ShadowCamera camera = shadowOf((Camera) field(field(view, FlutterScanView.class, "readerDevice"), ReaderDevice.class, "camera"));
        // 12345678 has exactly eight characters and gives no event, while the twelve-character
        // code does.
        camera.invokePreviewCallback(frame(BarcodeFormat.CODE_128, "12345678", 100, 200, 400, 80));
        camera.invokePreviewCallback(frame(BarcodeFormat.CODE_128, "YD1234567890", 100, 200, 400, 80));
        idle();
        assertEquals(Arrays.asList(Map.of("text", "YD1234567890", "img", "")), events);

        // After stopSpot a readable frame must add no event. The view is then sent startSpot,
        // offScan, stopCamera and startCamera before the same frame yields the second event.
        assertViewCalls(3, "stopSpot");
        camera.invokePreviewCallback(frame(BarcodeFormat.QR_CODE, "YD9876543210", 200, 100, 200, 200));
        idle();
        assertEquals(1, events.size());
        assertViewCalls(3, "startSpot", "offScan", "stopCamera", "startCamera");
        camera.invokePreviewCallback(frame(BarcodeFormat.QR_CODE, "YD9876543210", 200, 100, 200, 200));
        idle();
        assertEquals(Map.of("text", "YD9876543210", "img", ""), events.get(1));

        // Disposing the view must release the camera.
        view.dispose();
        assertTrue(camera.isReleased());
    }

    /** Feeds a frame without a code, then one with a QR code at left, top; returns the code's image. */
    private Bitmap scan(String viewType, int left, int top) throws Exception {
        listen();
        PlatformView view = create(viewType, 5);
        ShadowCamera camera = shadowOf((Camera) field(view.getView(), QRCodeView.class, "mCamera"));
        // A frame without a code comes first, to show that it adds no event and that a later code
        // is still read.
        camera.invokePreviewCallback(frame(null, null, 0, 0, 0, 0));
        camera.invokePreviewCallback(frame(BarcodeFormat.QR_CODE, "VL20261218001", left, top, 140, 140));
        idle();
        assertEquals(1, events.size());
        Map<?, ?> event = (Map<?, ?>) events.get(0);
        assertEquals("VL20261218001", event.get("text"));
        // The image is saved in FileHelper's scan folder, named after the code text plus .jpg.
        assertEquals(new File(FileHelper.getBasicFilePath(), "VL20261218001.jpg").getPath(), event.get("img"));

        // After its first read the view stops by itself, so this second code adds no event until
        // spotting and the camera are restarted.
        camera.invokePreviewCallback(frame(BarcodeFormat.QR_CODE, "VL20261218002", left, top, 140, 140));
        idle();
        assertEquals(1, events.size());
        assertViewCalls(5, "startSpot", "stopSpot", "offScan", "stopCamera");
        // stopCamera clears mCamera, and startCamera opens a new camera, so the shadow is fetched
        // again.
        assertNull(field(view.getView(), QRCodeView.class, "mCamera"));
        assertViewCalls(5, "startCamera", "startSpot");
        camera = shadowOf((Camera) field(view.getView(), QRCodeView.class, "mCamera"));
        camera.invokePreviewCallback(frame(BarcodeFormat.QR_CODE, "VL20261218002", left, top, 140, 140));
        idle();
        assertEquals("VL20261218002", ((Map<?, ?>) events.get(1)).get("text"));

        view.dispose();
        assertTrue(camera.isReleased());
        return BitmapFactory.decodeFile((String) event.get("img"));
    }

    @Test
    public void framedViewReadsTheBoxTurnedAndSavesItsImage() throws Exception {
        // The code at 250,170 lies inside the 80,60 to 560,420 box, and the saved image is that
        // 480x360 box turned to 360x480.
        Bitmap image = scan("hwMinScanview", 250, 170);
        assertEquals(360, image.getWidth());
        assertEquals(480, image.getHeight());
    }

    @Test
    public void fullViewReadsTheWholeFrameTurned() throws Exception {
        // The full view saves the whole 640x480 frame turned to 480x640, so a code at the corner
        // 0,0 is still read.
        Bitmap image = scan("hwFullScanview", 0, 0);
        assertEquals(480, image.getWidth());
        assertEquals(640, image.getHeight());
    }
}
