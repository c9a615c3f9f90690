/*
 * Makes an image thumbnail in two decodes: the first reads only the image size, the second decodes
 * at a reduced sample size. ThumbnailUtils then scales and crops to the requested size before the
 * JPEG is saved to dest. The callback gets false for a missing file, an undecodable image or a
 * non-positive target size, and otherwise gets the save result.
 */
package com.raldavel.bridge.module;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.facebook.react.bridge.Callback;
import com.raldavel.utils.MediaFileUtils;

import java.io.File;

/**
 * Writes a JPEG thumbnail of an image, scaled and centre-cropped to width x height, and calls back
 * with true when it is written.
 */
class ExtractImageThumbTask implements Runnable {
    private final String dest;
    private final Callback callback;
    private final String source;
    private final int width;
    private final int height;

    ExtractImageThumbTask(NativeUtilsModule module, String dest, Callback callback, String source, int width, int height) {
        this.dest = dest;
        this.callback = callback;
        this.source = source;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (new File(source).isFile()) {
            // With inJustDecodeBounds set, only outWidth and outHeight are filled; a missing file
            // skips this call and leaves them at zero.
            BitmapFactory.decodeFile(source, options);
        }
        if (width <= 0 || height <= 0 || options.outWidth <= 0 || options.outHeight <= 0) {
            callback.invoke(false);
            return;
        }
        // Decoding at a power-of-two fraction that still covers the thumbnail keeps memory low.
        int sampleSize = 1;
        // For a 4000 x 3000 image and a 200 x 150 target, the sample size doubles up to 16 and
        // stops there, since 4000 / 32 = 125 is below 200; the decode is then about 250 x 187.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source, options);
        if (bitmap == null) {
            callback.invoke(false);
            return;
        }
        // OPTIONS_RECYCLE_INPUT frees the decoded bitmap and leaves only the thumbnail, which is
        // recycled after the callback.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        callback.invoke(MediaFileUtils.saveJpeg(thumb, dest));
        thumb.recycle();
    }
}
