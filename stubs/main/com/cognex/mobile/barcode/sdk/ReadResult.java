// Stand-in for the Cognex mobile barcode SDK (not served by any registry): only the members the plug-in calls.
package com.cognex.mobile.barcode.sdk;

public class ReadResult {
    private final String readString;

    public ReadResult(String readString) {
        this.readString = readString;
    }

    public boolean isGoodRead() {
        return readString != null;
    }

    public String getReadString() {
        return readString;
    }
}
