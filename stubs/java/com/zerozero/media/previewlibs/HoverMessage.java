// Stand-in for the maker's native preview library: a message from the renderer to its listener.
package com.zerozero.media.previewlibs;

public class HoverMessage {
  private final int type;

  public HoverMessage(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
