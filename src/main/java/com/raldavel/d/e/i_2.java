package com.raldavel.d.e;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Audio stream helper: appends stream data in memory (returned as Base64) or to a file.
 */
public class i_2 {
    private static final i_2 INSTANCE = new i_2();
    private final ByteArrayOutputStream appended = new ByteArrayOutputStream();
    private String fileName;

    public static i_2 a() {
        return INSTANCE;
    }

    public synchronized String a(byte[] data) {
        appended.write(data, 0, data.length);
        return Base64.encodeToString(appended.toByteArray(), Base64.NO_WRAP);
    }

    public synchronized void b() {
        appended.reset();
    }

    public synchronized void a(String filename) {
        fileName = filename;
        try {
            new FileOutputStream(filename).close();
        } catch (IOException e) {
            fileName = null;
        }
    }

    public synchronized void a(byte[] data, int length) {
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
