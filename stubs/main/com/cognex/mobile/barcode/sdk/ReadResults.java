// Stand-in for the Cognex mobile barcode SDK (not served by any registry): only the members the plug-in calls.
package com.cognex.mobile.barcode.sdk;

import java.util.Collections;
import java.util.List;

/** The reads of one frame; a phone-camera read has no sub-results. */
public class ReadResults {
    private final List<ReadResult> results;

    public ReadResults(List<ReadResult> results) {
        this.results = results;
    }

    public List<ReadResult> getSubResults() {
        return Collections.emptyList();
    }

    public int getCount() {
        return results.size();
    }

    public ReadResult getResultAt(int index) {
        return results.get(index);
    }
}
