/*
 * Robolectric tests of the plug-in's method calls and broadcast events. Each test goes through
 * Host, which registers the plug-in on a Flutter activity and records replies in Reply. The tests
 * cover the view factories, unknown methods, Bluetooth, the device-id lookup, the
 * sound-and-vibrate call and a serial read from a file. They also cover cache clearing, the
 * ScanKitActivity result round trip, and scanner broadcasts on eight intent actions, which become
 * text and img events until the event stream is cancelled.
 */
package com.vellara.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PluginTest extends Host {
    @Test
    public void registersChannelsListenerAndViewFactories() {
        for (String name : new String[]{"scanview", "hwMinScanview", "hwFullScanview"}) {
            assertTrue(registrar.platformViewRegistry().getFactory("com.vellara.scan/" + name) instanceof ScanViewFactory);
        }
        assertEquals("Android 15", call("getPlatformVersion").value);
        listen();
        // Listening registers eight receivers on the application, the same number as the broadcast
        // actions that scannerBroadcastsBecomeEventsUntilCancel sends.
        assertEquals(8, shadowOf(host.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // A method name the plug-in does not handle must reach Reply.notImplemented, which records
        // the plain text notImplemented.
        assertEquals("notImplemented", call("noSuchMethod").value);
    }

    @Test
    public void enablesBluetooth() {
        assertEquals("success", call("enableBluetooth").value);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void imeiIsTheDeviceIdAndUnknownWithoutTelephony() {
        shadowOf(host.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
        assertEquals("861234567890123", call("getIMEI").value);
        ((ShadowContextImpl) Shadow.extract(host.getApplication().getBaseContext()))
                .removeSystemService(Context.TELEPHONY_SERVICE);
        // Once the telephony service is removed from the application's base context, the reply
        // falls back to the fixed text UNKNOW.
        assertEquals("UNKNOW", call("getIMEI").value);
    }

    @Test
    public void mediaVibratePlaysTheCodesSoundAndVibratesForItsBranch() {
        // Every player gets a 100 ms duration and no preparation delay, so Robolectric's
        // MediaPlayer can prepare and play any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every created player is collected, so the last one shows which sound resource the call
        // picked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Vibrator vibrator = host.getSystemService(Vibrator.class);
        AudioManager audio = host.getSystemService(AudioManager.class);
        // The music volume starts at 1, so the check after the call shows that the plug-in raised
        // it to the maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

        // Code 202 with name ZTO picks the zto sound without vibrating, while code 603 picks cfsm
        // and vibrates, so the two calls cover both branches.
        assertEquals("success", call("mediaVibrate", "code", 202, "name", "ZTO").value);
        assertEquals(R.raw.zto, players.get(players.size() - 1).getSourceResId());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        call("mediaVibrate", "code", 603);
        assertEquals(R.raw.cfsm, players.get(players.size() - 1).getSourceResId());
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void deviceSerialIsDecodedThreeTimesAndEmptyWithoutFile() throws Exception {
        // When no serial file exists, the reply is an empty string.
        assertEquals("", call("getYunDaDeviceId").value);
        File file = new File(Environment.getExternalStorageDirectory(), "yundabmapp/devsn_new.txt");
        file.getParentFile().mkdirs();
        // The serial is Base64-encoded three times, so the plug-in must decode it three times to
        // get YD-SN-0042 back.
        byte[] serial = "YD-SN-0042".getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < 3; i++) {
            serial = Base64.getEncoder().encode(serial);
        }
        Files.write(file.toPath(), serial);
        assertEquals("YD-SN-0042", call("getYunDaDeviceId").value);
    }

    @Test
    public void clearCacheDeletesThePicturesFolder() throws Exception {
        // A nested file makes the check cover recursive deletion: the whole Pictures folder must
        // be gone, not only its files.
        File pictures = host.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        new File(pictures, "sub").mkdirs();
        Files.write(new File(pictures, "a.jpg").toPath(), new byte[]{1});
        Files.write(new File(pictures, "sub/b.jpg").toPath(), new byte[]{2});
        assertEquals("success", call("clearCache").value);
        assertFalse(pictures.exists());
    }

    @Test
    public void showScanRepliesWithTheScanResultOrNullWhenCancelled() {
        Reply reply = call("showScan");
        // The scan activity must be started for a result with request code 10.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        assertEquals(ScanKitActivity.class.getName(), started.intent.getComponent().getClassName());
        // A cancelled result must still send a reply, and its value is null.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(reply.replied);
        assertNull(reply.value);
        reply = call("showScan");
        // An OK result carries an HmsScan under SCAN_RESULT, and the reply is the scan's text.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", new HmsScan("6901234567892", new Rect())));
        assertEquals("6901234567892", reply.value);
    }

    @Test
    public void scannerBroadcastsBecomeEventsUntilCancel() {
        listen();
        // Each row gives an intent action and the extra key that carries the code; the value sent
        // is the key followed by -1.
        String[][] brands = {
                {"android.intent.action.SCANRESULT", "value"},
                {"com.android.server.scannerservice.broadcast", "scannerdata"},
                {"com.se4500.onDecodeComplete", "se4500"},
                {"nlscan.action.SCANNER_RESULT", "SCAN_BARCODE1"},
                {"techain.intent.action.DISPLAY_SCAN_RESULT", "decode_data"},
        };
        List<Object> expected = new ArrayList<>();
        for (String[] brand : brands) {
            host.sendBroadcast(new Intent(brand[0]).putExtra(brand[1], brand[1] + "-1"));
            expected.add(event(brand[1] + "-1", null));
        }
        // This is the only action that also carries an image path, which must reach the event's
        // img; every other event has a null img.
        host.sendBroadcast(new Intent("com.zlxx356.barcode").putExtra("value", "CAM-1").putExtra("img", "/a.jpg"));
        expected.add(event("CAM-1", "/a.jpg"));
        Bundle zkc = new Bundle();
        zkc.putString("code", "ZKC-1");
        // This action is read from the extras bundle under code.
        host.sendBroadcast(new Intent("com.zkc.scancode").putExtras(zkc));
        expected.add(event("ZKC-1", null));
        // The byte array is cut by the length extra: length 99, beyond the seven bytes, yields all
        // of UROVO-1, while length 5 yields UROVO.
        host.sendBroadcast(new Intent("urovo.rcv.message").putExtra("barocode", "UROVO-1".getBytes()).putExtra("length", 99));
        host.sendBroadcast(new Intent("urovo.rcv.message").putExtra("barocode", "UROVO-1".getBytes()).putExtra("length", 5));
        expected.addAll(Arrays.asList(event("UROVO-1", null), event("UROVO", null)));
        // Intents without any code extra must add no event.
        host.sendBroadcast(new Intent("urovo.rcv.message"));
        host.sendBroadcast(new Intent("com.zkc.scancode"));
        // Broadcasts are delivered through the main looper, so it is idled before the events are
        // compared in the order they were sent.
        idle();
        assertEquals(expected, events);

        // Cancelling the stream must unregister all eight receivers, so a later broadcast adds no
        // event.
        host.cancel("scan_event", null);
        assertEquals(0, shadowOf(host.getApplication()).getRegisteredReceivers().size());
        host.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "late"));
        idle();
        assertEquals(expected.size(), events.size());
    }

    /**
     * Events are maps with exactly the keys text and img, and img is null when the broadcast gave
     * none.
     */
    private static Map<String, String> event(String text, String img) {
        Map<String, String> event = new HashMap<>();
        event.put("text", text);
        event.put("img", img);
        return event;
    }
}
