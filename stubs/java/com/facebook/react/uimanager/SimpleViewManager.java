// Stand-in for React Native (the real package needs its native JS bridge, which cannot load on the JVM).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {}
