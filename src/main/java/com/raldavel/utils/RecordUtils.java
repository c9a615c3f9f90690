package com.raldavel.utils;

import java.io.File;

/**
 * Where the video view's recordings go.
 */
public class RecordUtils {
    /** The recording folder, created if missing, ending in a slash. */
    public static String getRecordFolder() {
        File folder = new File(MediaFileUtils.getRootPath(), "Record");
        folder.mkdirs();
        return folder.getPath() + "/";
    }
}
