/*
 * Handles the result of a time-config command. Success is logged and its ack is passed, with the
 * callback, to GRPCModule.sendCommandAck; an error is logged with its message and reported through
 * GRPCModule.onGRPCError with code -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.service.log.FlightLogger;

import command.CommandResult;

import io.grpc.stub.StreamObserver;

class SetTimeConfigObserver implements StreamObserver<CommandResult> {
    final GRPCModule module;
    final Callback callback;

    SetTimeConfigObserver(GRPCModule grpcModule, Callback resultCallback) {
        this.module = grpcModule;
        this.callback = resultCallback;
    }

    @Override
    public void onError(Throwable error) {
        FlightLogger.getInstance().logDefault("setTimeConfig Failed: " + error.getMessage());
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(CommandResult result) {
        FlightLogger.getInstance().logDefault("setTimeConfig Successful");
        // The callback is answered inside sendCommandAck, from the ack value.
        this.module.sendCommandAck(result.getAck(), this.callback);
    }

    @Override
    public void onCompleted() {

    }
}
