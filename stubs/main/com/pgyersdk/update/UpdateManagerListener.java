// Stand-in for the Pgyer update SDK (not served by any registry): only the members the plug-in calls.
package com.pgyersdk.update;

import com.pgyersdk.update.javabean.AppBean;

public interface UpdateManagerListener {
    void onUpdateAvailable(AppBean appBean);

    void checkUpdateFailed(Exception e);

    void onNoUpdateAvailable();
}
