/*
 * Process-wide singleton that collects audio bytes in one of two ways. In memory, each append
 * returns the whole buffer so far as unwrapped Base64. In a file, setOutputFile names it and
 * writeToFile appends to it. Every method is synchronized on the one instance, so calls from
 * different threads do not interleave.
 */
package com.raldavel.d.e;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Audio stream helper: appends stream data in memory (returned as Base64) or to a file.
 */
public class UsbMediaHelper {
    private static final UsbMediaHelper INSTANCE = new UsbMediaHelper();
    private final ByteArrayOutputStream appended = new ByteArrayOutputStream();
    private String fileName;

    public static UsbMediaHelper getInstance() {
        return INSTANCE;
    }

    public synchronized String appendData(byte[] data) {
        appended.write(data, 0, data.length);
        // Encodes every byte since the last clearAppended, not only this chunk, so the returned
        // string grows with each call.
        return Base64.encodeToString(appended.toByteArray(), Base64.NO_WRAP);
    }

    public synchronized void clearAppended() {
        appended.reset();
    }

    public synchronized void setOutputFile(String filename) {
        fileName = filename;
        try {
            // Opening without append creates or truncates the file. If that fails, the name is
            // cleared and later writes are skipped.
            new FileOutputStream(filename).close();
        } catch (IOException e) {
            fileName = null;
        }
    }

    public synchronized void writeToFile(byte[] data, int length) {
        if (fileName == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(fileName, true)) {
            out.write(data, 0, length);
        } catch (IOException e) {
            fileName = null;
        }
    }
}
