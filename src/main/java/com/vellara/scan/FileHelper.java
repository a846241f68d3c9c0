/*
 * Returns the absolute path of a scan folder in the public Pictures directory, creating the folder
 * first when it is missing.
 */
package com.vellara.scan;

import android.os.Environment;

import java.io.File;

public class FileHelper {
    /**
     * 扫码图片的保存目录，不存在时创建
     */
    public static String getBasicFilePath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "scan");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
