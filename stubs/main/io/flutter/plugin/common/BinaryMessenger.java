// Stand-in for Flutter's Android host (not served by any registry): only what the plug-in calls.
package io.flutter.plugin.common;

/** Routes channel names to the handler set on them; the host implements it, in-process, without codecs. */
public interface BinaryMessenger {
    void setMessageHandler(String channel, Object handler);
}
