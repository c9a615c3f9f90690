package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;

/**
 * Calls back with the files under a folder, its subfolders included, each as a map of name, path,
 * size in bytes and last-modified time in ms; a missing folder gives an empty list.
 */
class AllFilesInfoTask implements Runnable {
    private final String root;
    private final Callback callback;

    AllFilesInfoTask(NativeUtilsModule module, String root, Callback callback) {
        this.root = root;
        this.callback = callback;
    }

    @Override
    public void run() {
        WritableNativeArray files = new WritableNativeArray();
        collect(new File(root), files);
        callback.invoke(files);
    }

    private void collect(File dir, WritableNativeArray files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            if (file.isDirectory()) {
                collect(file, files);
                continue;
            }
            WritableNativeMap info = new WritableNativeMap();
            info.putString("name", file.getName());
            info.putString("path", file.getAbsolutePath());
            info.putDouble("size", file.length());
            info.putDouble("modified", file.lastModified());
            files.pushMap(info);
        }
    }
}
