/*
 * Subscribes JavaScript to a stream of camera events. Each CameraEvent is mapped by
 * CameraEventMapper, logged and emitted as GRPCModule.EVENT_CAMERA_EVENT. The first event also
 * answers the registering callback with status 0. The invoked flag records that answer, so later
 * events and errors do not use the callback again.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.raldavel.data.converter.CameraEventMapper;
import com.raldavel.service.log.FlightLogger;

import camera.CameraEvent;

import io.grpc.stub.StreamObserver;

class RegisterCameraEventCallback implements StreamObserver<CameraEvent> {
    final GRPCModule module;
    final Callback callback;
    /**
     * Starts false and is set to true by the first onNext. Both onError and onNext read it, and
     * nothing resets it.
     */
    boolean invoked;

    RegisterCameraEventCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
        invoked = false;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("RegisterCameraEvent Failed: " + e.getMessage());
        // An answered callback cannot be invoked again; the error then ends the stream silently.
        if (!this.invoked) {
            this.module.onGRPCError(this.callback, -1);
        }
    }

    @Override
    public void onNext(CameraEvent cameraEvent) {
        NativeMap cameraEventResponse = CameraEventMapper.toMap(cameraEvent);
        FlightLogger.getInstance().logGrpc("RegisterCameraEvent Response: " + cameraEventResponse.toString());

        this.module.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(GRPCModule.EVENT_CAMERA_EVENT, cameraEventResponse);
        if (!invoked) {
            // The map is built again here instead of reusing cameraEventResponse, which was
            // already passed to emit.
            this.callback.invoke(0,  CameraEventMapper.toMap(cameraEvent));
            invoked = true;
        }
    }

    @Override
    public void onCompleted() {
        // do nothing
    }
}
