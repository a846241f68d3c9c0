// Stand-in for the Cognex mobile barcode SDK's overlay settings (not served by any registry): the static
// fields the plug-in sets. The stand-in reader shows no preview, so nothing draws with them.
package com.manateeworks;

public class MWOverlay {
    public enum OverlayMode {
        OM_LEGACY
    }

    public static OverlayMode overlayMode;
    public static int locationLineColor;
    public static int viewportLineColor;
    public static int blinkingLineColor;
    public static float locationLineWidth;
}
