/*
 * Hosts the React Native root component and adds native behaviour around it. onCreate lets content
 * extend under the status bar, records the locale, sets up a build-info toast for non-release
 * builds and starts an upgrade check whose install step finishes in onActivityResult. Volume keys,
 * when the "spf_volume_button_enable" preference is on, are turned into "onVolumeButtonPress"
 * broadcasts across onKeyDown, onKeyLongPress and onKeyUp, which share the volumeKeyHandled flag.
 * The back key exits on a second press within two seconds once setBackExitEnabled(true) has been
 * called. Configuration changes are rebroadcast, and a language change ends the process.
 */
package com.raldavel;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.raldavel.rn.splash.screen.SplashScreenHelper;
import com.raldavel.upgrade.UpgradeManager;
import com.raldavel.utils.ConnectionWatcher;
import com.raldavel.utils.DebugFlags;
import com.raldavel.utils.SharedPrefsUtils;

public class MainActivity extends ReactActivity {

  private ConnectionWatcher connectionWatcher;
  private UpgradeManager upgradeManager;
  private Handler handler;
  private Runnable hideToastRunnable;
  /**
   * Set when the build-info toast is shown and cleared 5 seconds later by hideToastRunnable, so
   * connection events inside that window show no further toast.
   */
  private boolean toastShown;
  private boolean backExitEnabled;
  /**
   * Starts at 0, so the first back press is always more than 2000 ms later and only shows the hint
   * toast.
   */
  private long lastBackPressTime;
  /**
   * True from a volume key's first down event until a long press or the key up; onKeyUp reads it
   * to tell a short press from the end of a long one.
   */
  private boolean volumeKeyHandled = false;
  /**
   * Language recorded in onCreate; onConfigurationChanged compares the new configuration against
   * it.
   */
  private String locale;

  /**
   * In release builds this returns at once, so handler, hideToastRunnable and connectionWatcher
   * stay null; onDestroy checks for that.
   */
  private void showBuildInfo() {
    if (DebugFlags.isRelease()) return;
    handler = new Handler();
    hideToastRunnable = () -> toastShown = false;
    connectionWatcher = new ConnectionWatcher(this);
    connectionWatcher.setListener(() -> {
      if (!toastShown) {
        Toast.makeText(
                this,
                "Build：28\nBranch：origin/master\nCommit：3400d4d",
                Toast.LENGTH_LONG
        ).show();
        toastShown = true;
        // Clears toastShown after 5000 ms, at which point the next listener call may show the
        // toast again.
        handler.postDelayed(hideToastRunnable, 5000);
      }
    });

  }

  /**
   * Double-press exit. First press at 10000 ms shows the hint and stores 10000; a press at 11500
   * ms is 1500 ms later, not over 2000, so the activity finishes and the process exits; a press at
   * 12500 ms would show the hint again instead.
   */
  private void handleBackPress() {
    long currentTime = System.currentTimeMillis();
    if (currentTime - lastBackPressTime > 2000) {
      Toast.makeText(this, getResources().getString(R.string.exit_by_click), Toast.LENGTH_SHORT).show();
      lastBackPressTime = currentTime;
    } else {
      this.finish();
      System.exit(0);
    }
  }

  public void setBackExitEnabled(boolean isEnabled) { this.backExitEnabled = isEnabled; }

  @Override
  protected String getMainComponentName() {
    // Name of the JS component that React Native mounts as the root of this activity.
    return "HoverCamera2";
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new MainActivityDelegate(this, this, getMainComponentName());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The APK is installed only when the install-permission request returns RESULT_OK, the device
    // runs API 26 or later, and the package manager now allows installs; upgradeManager is set in
    // onCreate, before any such result arrives.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case UpgradeManager.REQUEST_INSTALL_PERMISSION:
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
              upgradeManager.installApk(upgradeManager.getApkFile());
            }
          }
          break;
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    String currentLanguage = newConfig.locale.toString();
    // A change of language ends the process; any other change is forwarded to receivers as an
    // "onConfigurationChanged" broadcast carrying the new Configuration.
    if (!locale.equals(currentLanguage)) {
      System.exit(0);
    }
    Intent intent = new Intent("onConfigurationChanged");
    intent.putExtra("newConfig", newConfig);
    this.sendBroadcast(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    SplashScreenHelper.show(this, true);
    super.onCreate(savedInstanceState);

    // 内容布局延伸到状态栏下方
    getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    // 获取语言设置
    locale = getResources().getConfiguration().locale.toString();
    // Must run before onDestroy can clean up; in release builds it creates nothing.
    showBuildInfo();
    upgradeManager = new UpgradeManager(this);
    upgradeManager.checkUpgrade();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the watcher and drops any pending toast reset, so neither runs against the
    // destroyed activity.
    if (connectionWatcher != null) connectionWatcher.release();
    if (handler != null && hideToastRunnable != null) handler.removeCallbacks(hideToastRunnable);
  }

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
    // 监听音量键
    if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            && SharedPrefsUtils.getBoolean(MainActivity.this, "spf_volume_button_enable", false)) {
        // Tracking the key is what lets the system deliver onKeyLongPress for this press.
        event.startTracking();
        // Only the first down event sets the flag; auto-repeat events while the key is held
        // (repeat count above 0) leave it alone.
        if (event.getRepeatCount() == 0) {
            volumeKeyHandled = true;
        }
        return true;
    }
    // 监听系统返回键
   if (keyCode == KeyEvent.KEYCODE_BACK && backExitEnabled) handleBackPress();
   return super.onKeyDown(keyCode, event);
 }

 @Override
 public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    // 监听音量键
    if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            && SharedPrefsUtils.getBoolean(MainActivity.this, "spf_volume_button_enable", false)) {
        // Clearing the flag makes the later key up report the end of a long press rather than a
        // short press.
        volumeKeyHandled = false;
        sendVolumeButtonBroadcast(false, true);
        return true;
    }
    return super.onKeyLongPress(keyCode, event);
 }

 @Override
 public boolean onKeyUp(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            && SharedPrefsUtils.getBoolean(MainActivity.this, "spf_volume_button_enable", false)) {
        // Flag still set means no long press came: a tap sends (true, false); after a long press
        // it sends (false, false) to mark its end.
        if (volumeKeyHandled) {
            sendVolumeButtonBroadcast(true, false);
        } else {
            sendVolumeButtonBroadcast(false, false);
        }
        volumeKeyHandled = false;
        return true;
    }
    return super.onKeyUp(keyCode, event);
 }

 /**
  * Broadcasts "onVolumeButtonPress" with the isShortPress and isLongPress extras that
  * VolumeButtonReceiver reads.
  */
 private void sendVolumeButtonBroadcast(boolean isShortPressed, boolean isLongPressed) {
   Intent intent = new Intent("onVolumeButtonPress");
   intent.putExtra("isShortPress", isShortPressed);
   intent.putExtra("isLongPress", isLongPressed);
   this.sendBroadcast(intent);
 }
}
