/*
 * Runs the plug-in's upload and update-check calls against a local HTTP server. The server is
 * started once for the class on a free port and serves a temporary directory, and the oss.endpoint
 * and pgyer.url system properties point at it. Uploaded objects land under the yrd-img folder of
 * that directory, and the update service reads one key=value file per package name under pgyer.
 * Replies come from other threads, so every call is awaited, and failures are checked both in the
 * reply and in the log captured by ShadowLog.
 */
package com.vellara.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** Upload and update check against the stand-in server for OSS and the update service. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends Host {
    private static Path root;
    private static HttpServer server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        root = Files.createTempDirectory("standin");
        // Port 0 lets the system choose a free port, and the chosen port is read back to build the
        // URL.
        server = StandInServer.start(0, root);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("oss.endpoint", url);
        System.setProperty("pgyer.url", url);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void uploadPutsTheFileIntoTheBucketAndDeletesIt() throws Exception {
        byte[] bytes = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
        File image = new File(host.getCacheDir(), "p.jpg");
        Files.write(image.toPath(), bytes);
        assertEquals("success", call("upload", "path", image.getPath(), "name", "2026/p.jpg").await());
        // A successful upload also deletes the local file, and the object name 2026/p.jpg becomes
        // that sub-path under yrd-img.
        assertFalse(image.exists());
        assertArrayEquals(bytes, Files.readAllBytes(root.resolve("yrd-img/2026/p.jpg")));
    }

    @Test
    public void uploadOfAMissingFileLogsAndRepliesTheFailure() throws Exception {
        Reply reply = call("upload", "path", new File(host.getCacheDir(), "none.jpg").getPath(), "name", "none.jpg");
        // A missing file gives an error reply with code upload, and the same message is logged
        // under the OSS tag.
        assertEquals("error upload: 上传图片失败", reply.await());
        assertTrue(logged("OSS", "上传图片失败"));
    }

    private void publishLatest(long versionsAhead) throws Exception {
        // The published versionCode is the installed one plus versionsAhead, so 1 publishes a
        // newer build and 0 the installed build.
        long installed = host.getPackageManager().getPackageInfo(host.getPackageName(), 0).getLongVersionCode();
        Files.createDirectories(root.resolve("pgyer"));
        Files.write(root.resolve("pgyer/" + host.getPackageName()), ("versionCode=" + (installed + versionsAhead)
                + "\ndownloadURL=" + url + "/apk/scan-2.apk\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void checkUpdateDownloadsANewerBuild() throws Exception {
        publishLatest(1);
        byte[] apk = "apk bytes".getBytes(StandardCharsets.UTF_8);
        Files.createDirectories(root.resolve("apk"));
        Files.write(root.resolve("apk/scan-2.apk"), apk);
        assertEquals("正在后台更新版本", call("checkUpdate").await());
        File downloaded = new File(host.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "scan-2.apk");
        // The download continues after the reply, so the test polls until the file holds all nine
        // bytes, for five seconds at most.
        assertTrue(waitFor(() -> downloaded.length() == apk.length));
    }

    @Test
    public void checkUpdateOfTheInstalledBuildFindsNone() throws Exception {
        publishLatest(0);
        assertEquals("已是最新版本", call("checkUpdate").await());
    }

    @Test
    public void checkUpdateWithoutTheServiceLogsAndRepliesTheFailure() throws Exception {
        // Nothing is expected to listen on port 1, so the check fails. The finally block restores
        // the property so that later tests still reach the server.
        System.setProperty("pgyer.url", "http://127.0.0.1:1");
        try {
            Object reply = call("checkUpdate").await();
            // The logged message is matched exactly, including its trailing space.
            assertTrue(logged("pgyer", "check update failed "));
            assertTrue(String.valueOf(reply).startsWith("error checkUpdate"));
        } finally {
            System.setProperty("pgyer.url", url);
        }
    }
}
