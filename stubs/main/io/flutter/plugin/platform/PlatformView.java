// Stand-in for Flutter's Android host (not served by any registry): only what the plug-in calls.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
