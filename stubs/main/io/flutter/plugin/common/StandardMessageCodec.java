// Stand-in for Flutter's Android host (not served by any registry): only what the plug-in calls.
package io.flutter.plugin.common;

/** Marks the codec of a view factory's creation arguments; the in-process host passes them as they are. */
public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
