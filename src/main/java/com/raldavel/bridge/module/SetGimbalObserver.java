/*
 * Handles the result of a gimbal command. Success is logged and its ack is passed, with the
 * callback, to GRPCModule.sendCommandAck; an error is logged and reported through
 * GRPCModule.onGRPCError with code -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.service.log.FlightLogger;

import command.CommandResult;

import io.grpc.stub.StreamObserver;

class SetGimbalObserver implements StreamObserver<CommandResult> {
    final GRPCModule module;
    final Callback callback;

    SetGimbalObserver(GRPCModule grpcModule, Callback resultCallback) {
        this.module = grpcModule;
        this.callback = resultCallback;
    }

    @Override
    public void onError(Throwable error) {
        FlightLogger.getInstance().logDefault("SetGimbal Failed:" + error.getMessage());
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(CommandResult result) {
        FlightLogger.getInstance().logDefault("SetGimbal Successful");
        // How the ack becomes the callback's arguments is decided by sendCommandAck.
        this.module.sendCommandAck(result.getAck(), this.callback);
    }

    @Override
    public void onCompleted() {

    }
}
