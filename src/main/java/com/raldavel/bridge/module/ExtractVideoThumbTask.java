package com.raldavel.bridge.module;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.facebook.react.bridge.Callback;
import com.raldavel.utils.MediaFileUtils;

/**
 * Writes a frame of a video as a JPEG and calls back with true when it is written.
 */
class ExtractVideoThumbTask implements Runnable {
    private final String dest;
    private final Callback callback;
    private final String source;

    ExtractVideoThumbTask(NativeUtilsModule module, String dest, Callback callback, String source) {
        this.dest = dest;
        this.callback = callback;
        this.source = source;
    }

    @Override
    public void run() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            retriever.setDataSource(source);
            frame = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            // An unreadable or missing video leaves the frame null.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        callback.invoke(frame != null && MediaFileUtils.saveJpeg(frame, dest));
    }
}
