/*
 * Loads a fly-zone file for JS ("FlyZoneDataLoader"): the file's bytes are parsed as a FlyZoneData
 * message and converted to a map by FlyZoneMapper, which resolves the promise.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.raldavel.data.mapper.FlyZoneMapper;
import com.raldavel.utils.MediaFileUtils;

import java.io.IOException;

import flyzone.FlyZoneData;

public class FlyZoneDataLoaderModule extends ReactContextBaseJavaModule {
    private static final String RN_CALL_NAME = "FlyZoneDataLoader";

    public FlyZoneDataLoaderModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return RN_CALL_NAME;
    }

    @ReactMethod
    public void loadFileWithPath(String path, Promise promise) {
        try {
            FlyZoneData flyZoneData = FlyZoneData.parseFrom(MediaFileUtils.readFile(path));
            promise.resolve(FlyZoneMapper.toMap(flyZoneData));
        } catch (IOException e) {
            promise.reject(e);
        }
    }

}
