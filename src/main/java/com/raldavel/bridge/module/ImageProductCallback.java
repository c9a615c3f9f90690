/*
 * Adapts NativeEditor's image production listener to one JavaScript callback. A failure invokes it
 * with false alone. A success invokes it with true plus a map of width, height and size.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeMap;
import com.zerozero.media.medialibs.NativeEditor;

class ImageProductCallback implements NativeEditor.ImageProductListener {
    final MediaEditModule module;
    final Callback callback;

    ImageProductCallback(MediaEditModule module, Callback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onImageProductFailed() {
        this.callback.invoke(false);
    }

    @Override
    public void onImageProductFinished(int width, int height, int size) {
        // The three ints are copied as NativeEditor reports them, and no units or ranges are
        // checked here.
        WritableNativeMap map = new WritableNativeMap();
        map.putInt("width", width);
        map.putInt("height", height);
        map.putInt("size", size);
        this.callback.invoke(true, map);
    }
}
