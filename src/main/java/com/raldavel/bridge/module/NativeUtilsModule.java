/*
 * Gives JavaScript assorted native helpers under the name NativeUtils. Thumbnail extraction and
 * file listing run as tasks on a private thread pool. Video durations come from one reused
 * MediaPlayer, and resource paths are resolved by copying bundled assets to external storage. The
 * module registers for host lifecycle events so that host destruction shuts the pool down, while
 * bridge teardown releases the player.
 */
package com.raldavel.bridge.module;

import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.raldavel.MainActivity;
import com.raldavel.utils.MediaFileUtils;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NativeUtilsModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
    private static final String RN_CALL_NAME = "NativeUtils";
    private ReactApplicationContext mContext;

    private final ThreadPoolExecutor mThreadPoolExecutor;
    private MediaPlayer mMediaPlayer;

    public NativeUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        reactContext.addLifecycleEventListener(this);
        // With two core threads and an unbounded queue, the pool keeps at most two threads busy.
        // Extra threads, up to four, are created only when the queue refuses a task, which this
        // queue never does.
        mThreadPoolExecutor = new ThreadPoolExecutor(2, 4, 1L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
    }

    @Override
    public String getName() {
        return RN_CALL_NAME;
    }

    @ReactMethod
    public void enableExitByDoubleClick(boolean enabled) {
        // A null current activity leaves the back-exit setting unchanged.
        MainActivity activity = (MainActivity) getCurrentActivity();
        if (null != activity) {
            activity.setBackExitEnabled(enabled);
        }
    }

    @ReactMethod
    public void extractImageThumb(String source, String dest, int width, int height, Callback callback) {
        if (null == mThreadPoolExecutor) {
            callback.invoke(false);
            return;
        }
        // The work is queued on the pool, so the bridge call returns at once.
        mThreadPoolExecutor.execute(new ExtractImageThumbTask(this, dest, callback, source, width, height));
    }

    @ReactMethod
    public void extractThumbFromVideo(String source, String dest, Callback callback) {
        if (null == mThreadPoolExecutor) {
            callback.invoke(false);
            return;
        }
        mThreadPoolExecutor.execute(new ExtractVideoThumbTask(this, dest, callback, source));
    }

    @ReactMethod
    public void getAllFilesInfo(String root, Callback callback) {
        // A null or empty root returns without invoking the callback.
        if (null == mThreadPoolExecutor || null == mContext) {
            return;
        }
        if (TextUtils.isEmpty(root)) {
            return;
        }
        mThreadPoolExecutor.execute(new AllFilesInfoTask(this, root, callback));
    }

    @ReactMethod
    public void getVideoDuraionWithPath(String path, Promise promise) {
        // The player is created on first use and then reused. Each call resets it afterwards, so
        // the next setDataSource starts from the idle state.
        if (null == mMediaPlayer) {
            mMediaPlayer = new MediaPlayer();
        }
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            // getDuration reports milliseconds, and dividing by 1000.0 keeps the fraction, so
            // 12500 becomes 12.5 seconds.
            double duration = mMediaPlayer.getDuration() / 1000.0;
            promise.resolve(duration);
            mMediaPlayer.reset();
        } catch (Exception e) {
            // Any failure, such as a path that cannot be opened, rejects with code 1001 and the
            // exception message.
            promise.reject("1001", e.getMessage());
            // return the player to idle so later calls can set a new data source
            mMediaPlayer.reset();
        }
    }

    @ReactMethod
    public void modifyPhotoDate(String path) {
        if (null == mContext || TextUtils.isEmpty(path)) {
            return;
        }
        MediaFileUtils.modifyPhotoDate(path, mContext);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Bridge teardown releases the player and clears the field, so a later duration call
        // creates a fresh player.
        if (null != mMediaPlayer) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onHostDestroy() {
        // After shutdown the pool accepts no new tasks, but tasks already queued still run.
        if (null != mThreadPoolExecutor) {
            mThreadPoolExecutor.shutdown();
        }
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostResume() {

    }

    @ReactMethod
    public void pathForResource(String name, String type, Callback callback) {
        if (null == mContext) {
            callback.invoke("");
            return;
        }
        // The empty string is the failure value on every exit of this method.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
            callback.invoke("");
            return;
        }
        // Assets are mirrored into a fixed folder on external storage, so for name map and type
        // json the target is that folder plus map.json. An existing file is returned without
        // copying, so it is not refreshed from the asset.
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Hover2/WorkSpace/";
        String targetPath = rootPath + name + "." + type;
        File file = new File(targetPath);
        if (file.exists()) {
            callback.invoke(targetPath);
            return;
        }
        File dir = new File(rootPath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                callback.invoke("");
                return;
            }
        }
        if (MediaFileUtils.copyAssetToFile(mContext, name + "." + type, targetPath)) {
            callback.invoke(targetPath);
        } else {
            callback.invoke("");
        }
    }

    @ReactMethod
    public void updateDCIM(String path) {
        if (null == mContext || TextUtils.isEmpty(path)) {
            return;
        }
        MediaFileUtils.updateDcim(mContext, path);
    }

}
