/*
 * Connects a React Native TextureView to the native preview engine and the USB stream hub. JS
 * commands arrive through receiveCommand and start, stop or release preview and control recording,
 * while the surface-texture callbacks decide when the engine can actually be built. Preview opens
 * once a texture is available and either start() was requested or an earlier surface was
 * destroyed; whichever of these happens second calls startPreview. Four boolean flags shared by
 * these paths track that handshake, and the fields hold the context, texture and engine of the
 * most recently created view.
 */
package com.raldavel.bridge.preview;

import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.raldavel.d.e.UsbFrameListener;
import com.raldavel.d.e.UsbStreamHub;
import com.raldavel.utils.RecordUtils;
import com.zerozero.media.previewlibs.HoverMessage;
import com.zerozero.media.previewlibs.NativePreviewManager;

import java.io.File;
import java.util.Map;

/**
 * Renders USB frames into a TextureView through NativePreviewManager and handles recording
 * commands from JS. Frames arrive through UsbFrameListener once openUsbPreview registers this manager.
 */
public class UsbVideoViewManager extends SimpleViewManager<TextureView>
        implements TextureView.SurfaceTextureListener,
        NativePreviewManager.MsgListener, UsbFrameListener {


    /**
     * Together with the next three flags: texture ready, start requested, restart-after-destroy
     * requested and engine built; startPreview needs the texture and at least one of the two
     * requests.
     */
    private boolean mIsTextureAvailable = false;
    private boolean mShouldStartPreview = false;
    private boolean mShouldRestoreSurface = false;
    private boolean mIsCreated = false;
    private boolean mLastTimeoutFlag = false;

    private SurfaceTexture mSurfaceTexture;
    private ThemedReactContext mContext;

    private static final String REACT_CLASS = "RCTUSBVideoView";

    private static final int COMMAND_START_RECORDING = 10001;
    private static final int COMMAND_CANCEL_RECORDING = 10002;
    private static final int COMMAND_FINISH_RECORDING = 10003;
    private static final int COMMAND_IS_RECORDING = 10004;
    private static final int COMMAND_START_PREVIEW = 10005;
    private static final int COMMAND_STOP_PREVIEW = 10006;
    private static final int COMMAND_RELEASE_VIEW = 10007;


    private static final String EVENT_IS_RECORDING = "isRecording";
    private static final String EVENT_RECORDING_CALLBACK = "onRecordingFinished";

    private static final String TAG = UsbVideoViewManager.class.getSimpleName();


    /**
     * Path of the latest recording, written by startRecording and read by cancel and finish; it
     * stays null until the first recording starts.
     */
    private String mSavePath;


    // 设置视频帧宽度和高度
    private int mVideoWidth = 1280;
    /**
     * Both sizes are read only in startPreview, so a prop change takes effect the next time the
     * engine is created.
     */
    private int mVideoHeight = 720;

    private NativePreviewManager mManager;


    @Override
    protected TextureView createViewInstance(ThemedReactContext reactContext) {
        // Each new view overwrites the shared context and engine reference, so later callbacks act
        // on the latest view.
        mContext = reactContext;
        mManager = NativePreviewManager.getInstance();
        TextureView view = new TextureView(reactContext);
        view.setSurfaceTextureListener(this);
        return view;
    }

    @ReactProp(name = "videoWidth")
    public void setVideoWidth(TextureView view, int videoWidth) {
        // An equal value returns early; zero or negative falls back to the default, so -1 gives
        // 1280.
        if (mVideoWidth == videoWidth) {
            return;
        }
        mVideoWidth = videoWidth <= 0 ? 1280 : videoWidth;
    }

    @ReactProp(name = "videoHeight")
    public void setVideoHeight(TextureView view, int videoHeight) {
        if (mVideoHeight == videoHeight) {
            return;
        }
        mVideoHeight = videoHeight <= 0 ? 720 : videoHeight;
    }

    @Override
    public void receiveCommand(TextureView root, int commandId, ReadableArray args) {
        // The base handling runs before the custom command switch.
        super.receiveCommand(root, commandId, args);

        switch (commandId) {
            case COMMAND_START_RECORDING:
                startRecording(args);
                break;
            case COMMAND_CANCEL_RECORDING:
                cancelRecording();
                break;
            case COMMAND_FINISH_RECORDING:
                finishRecording();
                break;
            case COMMAND_IS_RECORDING:
                isRecordingVideo();
                break;
            case COMMAND_START_PREVIEW:
                start();
                break;
            case COMMAND_STOP_PREVIEW:
                finishPreview();
                break;
            case COMMAND_RELEASE_VIEW:
                releaseVideoView();
                break;
            default:
                break;
        }
    }


    @Override
    public void onReceivedUsbFrameBuf(byte[] data, int length) {
        // Frames are handed straight to the engine; this listener is registered only after
        // openPreview succeeds and is cleared by releaseVideoView.
        mManager.queueByteBuf(data, length);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "start", COMMAND_START_PREVIEW,
                "stop", COMMAND_STOP_PREVIEW,
                "releaseVideoView", COMMAND_RELEASE_VIEW,
                "startRecording", COMMAND_START_RECORDING,
                "cancelRecording", COMMAND_CANCEL_RECORDING,
                "finishRecording", COMMAND_FINISH_RECORDING,
                "isRecording", COMMAND_IS_RECORDING
        );
    }

    @Override
    public void onMsgReceived(HoverMessage msg) {
        // These messages are only logged; no state changes and nothing is sent to JS.
        switch (msg.getType()) {
            case 1001:
                Log.d(TAG, "Start rendering video frame.");
                break;
            case 1002:
                Log.d(TAG, "Out out storage.");
                break;
            case 1003:
                Log.d(TAG, "Recording completed.");
                break;
            default:
                break;
        }
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mIsTextureAvailable = true;
        mSurfaceTexture = surface;
        // A pending start() or a previously destroyed surface both reopen preview on the new
        // texture.
        if (mShouldStartPreview || mShouldRestoreSurface) {
            startPreview();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Keeps the engine's viewport matched to the view's new size.
        mManager.setDisplayViewportSize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The engine is closed first; returning true lets the TextureView release the
        // SurfaceTexture itself.
        finishPreview();
        mIsTextureAvailable = false;
        // This flag is never cleared, so from now on every new texture reopens preview without
        // another start().
        mShouldRestoreSurface = true;
        mIsCreated = false;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    private synchronized void startPreview() {

        // Guards against building a second engine while one is already open.
        if (mIsCreated) {
            return;
        }

        if (mSurfaceTexture == null || mContext == null) {
            return;
        }


        try {
            // Order matters: the engine must exist before it gets a surface, and the resolution is
            // set before openPreview; the frame listener is attached last so frames are queued
            // only after preview is open.
            mManager.createEngine(this);
            Surface surface = new Surface(mSurfaceTexture);
            mManager.setSurfaceView(surface);

            mManager.setResolution(mVideoWidth, mVideoHeight);
            mManager.openPreview(101);
            openUsbPreview();

            mIsCreated = true;
        } catch (Exception e) {
            // On failure mIsCreated stays false, so the next start() or available texture retries.
            Log.e(TAG, "Failed to open preview with error: " + e.getMessage());
        }

    }

    private void start() {
        // The request is remembered, so if the texture is not ready yet, onSurfaceTextureAvailable
        // starts preview later.
        mShouldStartPreview = true;
        if (mIsTextureAvailable) {
            startPreview();
        }

    }

    /**
     * Closes and destroys without checking mIsCreated, so it also runs when no preview is open; it
     * clears the pending start but leaves mShouldRestoreSurface unchanged.
     */
    private void finishPreview() {

        // 关现有播放器
        mManager.closePreview();

        // 释放
        mManager.destroyEngine();


        mShouldStartPreview = false;


        mIsCreated = false;
    }

    private void openUsbPreview() {
        UsbStreamHub.getInstance().setFrameListener(this);
    }


    private void releaseVideoView() {
        // The texture stays available, so a later start() opens preview again.
        finishPreview();
        // Detaching from the hub stops frames from being queued into the destroyed engine.
        UsbStreamHub.getInstance().setFrameListener(null);
    }


    private void startRecording(final ReadableArray args) {
        // At least one argument is required, but its contents are not read; the file name is the
        // current time in milliseconds plus ".mp4" under the record folder.
        if (args == null || args.size() == 0)
            return;

        mSavePath = RecordUtils.getRecordFolder() + System.currentTimeMillis() + ".mp4";

        mManager.startRecording(mSavePath);
    }

    private void cancelRecording() {
        mManager.stopRecording();
        // Removes the partial file; an empty path or a missing file is skipped.
        deletePreviewVideo(mSavePath);
    }

    private void finishRecording() {

        mManager.stopRecording();

        // The map carries an empty audio path; with no context the recording still stops but no
        // event reaches JS.
        WritableNativeMap args = new WritableNativeMap();
        args.putString("videoPath", mSavePath);
        args.putString("audioPath", "");

        if (mContext == null) {
            return;
        }
        Log.d(TAG, "finishRecording: " + mSavePath);

        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_RECORDING_CALLBACK, args);

    }

    private void isRecordingVideo() {
        // The state is queried even when no context exists, but the event is emitted only when one
        // does.
        boolean isRecording = mManager.isRecording();
        WritableNativeMap args = new WritableNativeMap();
        args.putBoolean("isRecoding", isRecording);
        if (mContext == null) {
            return;
        }

        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_IS_RECORDING, args);
    }

    private void deletePreviewVideo(String filePath) {

        if (TextUtils.isEmpty(filePath))
            return;

        File file = new File(filePath);
        // Only an existing regular file is deleted, and a failed delete is just logged.
        if (!file.isFile() || !file.exists())
            return;

        boolean isDeleted = file.delete();
        Log.d(TAG, (isDeleted ? "Delete video file completed." : "Failed to delete video file."));


    }

}
