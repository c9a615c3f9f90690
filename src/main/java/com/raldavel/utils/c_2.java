package com.raldavel.utils;

import java.io.File;

/**
 * Where the video view's recordings go.
 */
public class c_2 {
    /** The recording folder, created if missing, ending in a slash. */
    public static String a() {
        File folder = new File(MediaFileUtils.getRootPath(), "Record");
        folder.mkdirs();
        return folder.getPath() + "/";
    }
}
