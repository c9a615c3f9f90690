/*
 * Completes a start-session request. After a success log, the SessionInfo is converted by
 * CameraParamConverter.toMap and handed to the callback with status 0. A failed call logs its
 * message and goes to onGRPCError with -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.data.converter.CameraParamConverter;
import com.raldavel.service.log.FlightLogger;

import camera.SessionInfo;

import io.grpc.stub.StreamObserver;

class StartSessionCallback implements StreamObserver<SessionInfo> {
    final GRPCModule module;
    final Callback callback;

    StartSessionCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("startSession Failed:" + e.getMessage());

        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(SessionInfo sessionInfo) {
        FlightLogger.getInstance().logGrpc("startSession Successful");
        // CameraParamConverter has an overload for SessionInfo, so session fields reach JavaScript
        // through the same converter as camera parameters.
        this.callback.invoke(0, CameraParamConverter.toMap(sessionInfo));
    }

    @Override
    public void onCompleted() {
        // do nothing
    }
}
