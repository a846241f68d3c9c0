// Stand-in for the Cognex mobile barcode SDK (not served by any registry): only the members the plug-in calls.
package com.cognex.dataman.sdk;

public enum ConnectionState {
    Disconnected,
    Connected
}
