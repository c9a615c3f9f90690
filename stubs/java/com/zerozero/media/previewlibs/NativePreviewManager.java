// Stand-in for the maker's native preview library (a renderer, not rebuilt). It keeps its state;
// the USB link adds the members its view manager calls.
package com.zerozero.media.previewlibs;

public class NativePreviewManager {
  private static final NativePreviewManager INSTANCE = new NativePreviewManager();
  private boolean logFileOpen = true;

  public static NativePreviewManager getInstance() {
    return INSTANCE;
  }

  public void closeLogFile() {
    logFileOpen = false;
  }
}
