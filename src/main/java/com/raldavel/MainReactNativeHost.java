/*
 * Supplies the React Native host configuration: the native packages, the JS entry module and the
 * developer-support setting. The package list is the autolinked list plus three packages added by
 * hand.
 */
package com.raldavel;

import android.app.Application;

import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.hover.share.SharePackage;
import com.raldavel.rn.CustomReactPackage;

import java.util.List;

class MainReactNativeHost extends ReactNativeHost {
  final MainApplication application;

    MainReactNativeHost(MainApplication mainApplication, Application app) {
        super(app);
        this.application = mainApplication;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // Starts from the autolinked packages and appends the three registered by hand.
      List packages = new PackageList(this).getPackages();
      packages.add(new CustomReactPackage());
      packages.add(new SharePackage(true, true));
      packages.add(new ReactVideoPackage());
      return packages;
    }

    @Override
    protected String getJSMainModuleName() {
      // Entry module of the JS bundle.
      return "index";
    }

    @Override
    public boolean getUseDeveloperSupport() {
        // Always false, so developer support stays off whatever the build type.
        return false;
    }
}
