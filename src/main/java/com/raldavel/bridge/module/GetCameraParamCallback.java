/*
 * Answers a camera-parameter query. The CameraParam is converted with CameraParamConverter.toMap,
 * logged, and passed to the callback with status 0. A failure is logged and routed to onGRPCError
 * with -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.data.converter.CameraParamConverter;
import com.raldavel.service.log.FlightLogger;

import camera.CameraParam;

import io.grpc.stub.StreamObserver;

class GetCameraParamCallback implements StreamObserver<CameraParam> {
    final GRPCModule module;
    final Callback callback;

    GetCameraParamCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("GetCameraParam Failed:" + e.getMessage());

        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(CameraParam cameraParam) {
        // CameraParamConverter.toMap is called twice: once for this log text and again for the
        // callback argument.
        FlightLogger.getInstance().logGrpc("GetCameraParam Successful: " + CameraParamConverter.toMap(cameraParam));
        this.callback.invoke(0,  CameraParamConverter.toMap(cameraParam));
    }

    @Override
    public void onCompleted() {
        // do nothing
    }
}
