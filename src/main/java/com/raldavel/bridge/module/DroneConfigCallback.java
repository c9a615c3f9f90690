/*
 * Delivers a DroneConfigResult to a JavaScript callback after logging whether getSuccess() was
 * true. The result is turned into a map by DroneConfigConverter and sent with 0. A gRPC error is
 * logged with its message, then handed to onGRPCError together with the callback and -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.data.converter.DroneConfigConverter;
import com.raldavel.service.log.FlightLogger;

import io.grpc.stub.StreamObserver;

import drone.DroneConfigResult;

class DroneConfigCallback implements StreamObserver<DroneConfigResult> {
    final GRPCModule module;
    final Callback callback;

    DroneConfigCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("DroneConfig Failed:" + e.getMessage());
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(DroneConfigResult droneConfigResult) {
        // A result with getSuccess() false is still passed with 0; the flag only decides the log
        // text.
        FlightLogger.getInstance().logGrpc("DroneConfig Response: " + (droneConfigResult.getSuccess()? "Successful" : "Failed"));
        // No flag limits this to one call, so the observer expects a single message per request.
        this.callback.invoke(0,  DroneConfigConverter.toMap(droneConfigResult));
    }

    @Override
    public void onCompleted() {
        // do nothing
    }
}
