package com.vellara.scan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;

/** The host's part: a Flutter activity, the plug-in registered on it as the host does, and calls from Dart. */
abstract class Host {
    FlutterActivity host;
    PluginRegistry.Registrar registrar;
    final List<Object> events = new ArrayList<>();

    @Before
    public void startHost() {
        host = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        registrar = host.registrarFor("com.vellara.scan.ScanPlugin");
        ScanPlugin.registerWith(registrar);
    }

    /** A call on scan_method with arguments given as key, value, ... */
    Reply call(String method, Object... keyValues) {
        return callOn("scan_method", method, keyValues);
    }

    Reply callOn(String channel, String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        Reply reply = new Reply();
        host.invokeMethod(channel, method, args, reply);
        return reply;
    }

    void listen() {
        host.listen("scan_event", null, events::add);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, five seconds at the most. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    static class Reply implements MethodChannel.Result {
        volatile Object value;
        volatile boolean replied;

        @Override
        public void success(Object result) {
            value = result;
            replied = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            success("error " + errorCode + ": " + errorMessage);
        }

        @Override
        public void notImplemented() {
            success("notImplemented");
        }

        /** The reply, waiting for one that comes from another thread. */
        Object await() throws InterruptedException {
            waitFor(() -> replied);
            return value;
        }
    }
}
