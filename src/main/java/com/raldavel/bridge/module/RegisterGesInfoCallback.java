/*
 * Streams GesInfo messages to JavaScript as EVENT_REGISTER_GES_INFO device events, each converted
 * by GesDataConverter and logged first. The callback is not answered on success. It is used only
 * when the stream fails, where it is passed with -1 to onGRPCError.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.raldavel.data.converter.GesDataConverter;
import com.raldavel.service.log.FlightLogger;

import ges.GesInfo;

import io.grpc.stub.StreamObserver;

class RegisterGesInfoCallback implements StreamObserver<GesInfo> {
    final GRPCModule module;
    final Callback callback;

    RegisterGesInfoCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("RegisterGesInfo Failed:" + e.getMessage());

        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(GesInfo gesInfo) {
        NativeMap gesInfoMap = GesDataConverter.toMap(gesInfo);
        FlightLogger.getInstance().logGrpc("RegisterGesInfo Response: " + gesInfoMap.toString());

        // This observer has no invoked flag, unlike the camera event observer, because onNext
        // never invokes the callback.
        this.module.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(GRPCModule.EVENT_REGISTER_GES_INFO, gesInfoMap);
    }

    @Override
    public void onCompleted() {
        // do nothing
    }
}
