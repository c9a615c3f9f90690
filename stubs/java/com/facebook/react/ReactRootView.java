// Stand-in for React Native's root view: the view that the JavaScript component renders into. With
// no JavaScript bundle here it holds the component's name and the running React context.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  private String moduleName;

  public ReactRootView(Context context) {
    super(context);
  }

  public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
    this.moduleName = moduleName;
    manager.createReactContext();
  }

  public String getJSModuleName() {
    return moduleName;
  }
}
