// Stand-in for Huawei Scan Kit (not served by any registry): only the members the plug-in calls; decoding is handed on to ZXing.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    /** The scan types asked for, as a mask of HmsScan's type bits. */
    public final int mode;

    private HmsScanAnalyzerOptions(int mode) {
        this.mode = mode;
    }

    public static class Creator {
        private int mode;

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            mode = type;
            for (int t : moreTypes) {
                mode |= t;
            }
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(mode);
        }
    }
}
