// Stand-in for the Pgyer update SDK (not served by any registry): only the members the plug-in calls.
package com.pgyersdk.update.javabean;

/** The latest build the update service knows of. */
public class AppBean {
    private final long versionCode;
    private final String downloadURL;

    public AppBean(long versionCode, String downloadURL) {
        this.versionCode = versionCode;
        this.downloadURL = downloadURL;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
