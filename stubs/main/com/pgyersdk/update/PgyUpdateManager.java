// Stand-in for the Pgyer update SDK (not served by any registry): only the members the plug-in calls.
// The update service is the stand-in server in stubs/: GET <pgyer.url>/pgyer/<package name> gives the latest
// build as properties (versionCode, downloadURL). The system property pgyer.url says where the server is.
package com.pgyersdk.update;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pgyersdk.update.javabean.AppBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public class PgyUpdateManager {
    private static final String TAG = "PgyUpdateManager";

    private static File downloadDir(Application app) {
        return app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Fetches the APK at url into the app's external download folder, in the background. */
    public static void downLoadApk(String url) {
        File apk = new File(downloadDir(ActivityThread.currentApplication()), Uri.parse(url).getLastPathSegment());
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                Log.e(TAG, "download failed", e);
            }
        }).start();
    }

    public static class Builder {
        private boolean deleteHistoryApk;
        private UpdateManagerListener listener;

        /** Forcing only affects the SDK's own update dialog, which a listener replaces. */
        public Builder setForced(boolean forced) {
            return this;
        }

        /** Retrying only affects the SDK's own download dialog, which a listener replaces. */
        public Builder setUserCanRetry(boolean userCanRetry) {
            return this;
        }

        public Builder setDeleteHistroyApk(boolean deleteHistoryApk) {
            this.deleteHistoryApk = deleteHistoryApk;
            return this;
        }

        public Builder setUpdateManagerListener(UpdateManagerListener listener) {
            this.listener = listener;
            return this;
        }

        /** Asks the update service in the background; the listener is called on the main thread. */
        public void register() {
            Application app = ActivityThread.currentApplication();
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    File[] old = deleteHistoryApk ? downloadDir(app).listFiles((dir, name) -> name.endsWith(".apk")) : null;
                    for (int i = 0; old != null && i < old.length; i++) {
                        old[i].delete();
                    }
                    Properties latest = new Properties();
                    String service = System.getProperty("pgyer.url", "http://127.0.0.1:8089");
                    try (InputStream in = new URL(service + "/pgyer/" + app.getPackageName()).openStream()) {
                        latest.load(in);
                    }
                    AppBean appBean = new AppBean(Long.parseLong(latest.getProperty("versionCode")),
                            latest.getProperty("downloadURL"));
                    long installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
                    main.post(() -> {
                        if (appBean.getVersionCode() > installed) {
                            listener.onUpdateAvailable(appBean);
                        } else {
                            listener.onNoUpdateAvailable();
                        }
                    });
                } catch (IOException | RuntimeException | PackageManager.NameNotFoundException e) {
                    main.post(() -> listener.checkUpdateFailed(e));
                }
            }).start();
        }
    }
}
