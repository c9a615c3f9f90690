// Stand-in for the maker's native preview library (a renderer, not rebuilt). It keeps its state,
// tells its listener when frames start and when a recording completes, and writes the frames it is
// given to the recording file while recording.
package com.zerozero.media.previewlibs;

import android.view.Surface;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativePreviewManager {
  public interface MsgListener {
    void onMsgReceived(HoverMessage msg);
  }

  private static final NativePreviewManager INSTANCE = new NativePreviewManager();
  private boolean logFileOpen = true;
  private MsgListener listener;
  private Surface surface;
  private int width;
  private int height;
  private boolean previewing;
  private boolean rendering;
  private FileOutputStream recording;

  public static NativePreviewManager getInstance() {
    return INSTANCE;
  }

  public void closeLogFile() {
    logFileOpen = false;
  }

  public synchronized void createEngine(MsgListener msgListener) {
    listener = msgListener;
  }

  public synchronized void destroyEngine() {
    listener = null;
    surface = null;
  }

  public synchronized void setSurfaceView(Surface view) {
    surface = view;
  }

  public synchronized void setResolution(int videoWidth, int videoHeight) {
    width = videoWidth;
    height = videoHeight;
  }

  public synchronized void setDisplayViewportSize(int viewWidth, int viewHeight) {
  }

  public synchronized void openPreview(int mode) {
    previewing = surface != null;
    rendering = false;
  }

  public synchronized void closePreview() {
    previewing = false;
  }

  public synchronized void queueByteBuf(byte[] data, int length) {
    if (previewing && !rendering && listener != null) {
      rendering = true;
      listener.onMsgReceived(new HoverMessage(1001));
    }
    if (recording != null) {
      try {
        recording.write(data, 0, length);
      } catch (IOException e) {
        stopRecording();
      }
    }
  }

  public synchronized void startRecording(String path) {
    try {
      recording = new FileOutputStream(path);
    } catch (IOException e) {
      recording = null;
    }
  }

  public synchronized void stopRecording() {
    if (recording == null) return;
    try {
      recording.close();
    } catch (IOException ignored) {
    }
    recording = null;
    if (listener != null) listener.onMsgReceived(new HoverMessage(1003));
  }

  public synchronized boolean isRecording() {
    return recording != null;
  }
}
