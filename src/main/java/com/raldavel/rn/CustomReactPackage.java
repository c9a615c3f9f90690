package com.raldavel.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.raldavel.bridge.module.AliYunOssModule;
import com.raldavel.bridge.module.DeviceInfoModule;
import com.raldavel.bridge.module.FlyZoneDataLoaderModule;
import com.raldavel.bridge.module.GRPCModule;
import com.raldavel.bridge.module.MediaServerModule;
import com.raldavel.bridge.module.NativeUtilsModule;
import com.raldavel.bridge.module.PermissionModule;
import com.raldavel.bridge.module.SoundModule;
import com.raldavel.bridge.module.SplashScreenModule;
import com.raldavel.bridge.module.UsbMediaStreamHandler;
import com.raldavel.bridge.module.UsbModule;
import com.raldavel.bridge.module.VolumeButtonModule;
import com.raldavel.bridge.module.WifiConnectModule;
import com.raldavel.bridge.preview.UsbVideoViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own native modules and view managers.
 */
public class CustomReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new VolumeButtonModule(reactContext));
        modules.add(new AliYunOssModule(reactContext));
        modules.add(new DeviceInfoModule(reactContext));
        modules.add(new FlyZoneDataLoaderModule(reactContext));
        modules.add(new NativeUtilsModule(reactContext));
        modules.add(new PermissionModule(reactContext));
        modules.add(new SoundModule(reactContext));
        modules.add(new SplashScreenModule(reactContext));
        modules.add(new WifiConnectModule(reactContext));
        modules.add(new UsbModule(reactContext));
        modules.add(new MediaServerModule(reactContext));
        modules.add(new UsbMediaStreamHandler(reactContext));
        modules.add(new GRPCModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new UsbVideoViewManager());
        return managers;
    }
}
