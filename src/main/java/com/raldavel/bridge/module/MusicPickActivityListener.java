/*
 * Settles the promise that LocalMusicPickModule keeps in mEventPromise when the music picker
 * returns with request code 1002. A RESULT_OK result is accepted only with a non-empty title and a
 * path to an existing file, and is then resolved as a map of title and path. Other cases reject
 * with code 1003. Clearing mEventPromise after a resolve or a cancel stops a later result from
 * settling the same promise.
 */
package com.raldavel.bridge.module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.File;

class MusicPickActivityListener extends BaseActivityEventListener {
    final LocalMusicPickModule localMusicPickModule;

    MusicPickActivityListener(LocalMusicPickModule localMusicPickModule) {
        super();
        this.localMusicPickModule = localMusicPickModule;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Only request code 1002 is handled: RESULT_OK resolves or rejects the promise, any other
        // result (the user cancelled) rejects it.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            // Without a pending promise there is nothing to settle, so the returned data is
            // ignored.
            if (this.localMusicPickModule.mEventPromise == null) {
                return;
            }
            String title = data.getStringExtra("music_title");
            String path = data.getStringExtra("music_path");
            // For example, a non-empty title whose path points to a deleted file fails the
            // exists() check and rejects with 1003.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(path) || !(new File(path)).exists()) {
                this.localMusicPickModule.mEventPromise.reject("1003", "Failed to pick music");
                return;
            }

            WritableNativeMap response = new WritableNativeMap();
            response.putString("title", title);
            response.putString("path", path);
            this.localMusicPickModule.mEventPromise.resolve(response);
            this.localMusicPickModule.mEventPromise = null;
        } else if (requestCode == 1002 && this.localMusicPickModule.mEventPromise != null) {
            this.localMusicPickModule.mEventPromise.reject("1003", "Failed to pick music");
            this.localMusicPickModule.mEventPromise = null;
        }
    }
}
