/*
 * Reports the outcome of a start-preview command. A message is logged as successful, and its ack
 * is forwarded with the callback to GRPCModule.sendCommandAck. An error is logged and passed to
 * onGRPCError with -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.service.log.FlightLogger;

import io.grpc.stub.StreamObserver;

import command.CommandResult;

class StartPreviewCallback implements StreamObserver<CommandResult> {
    final GRPCModule module;
    final Callback callback;

    StartPreviewCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("startPreview Failed:" + e.getMessage());
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(CommandResult ack) {
        FlightLogger.getInstance().logGrpc("StartPreview Successful");
        // ack is used without a null check, so this relies on gRPC passing a real message.
        this.module.sendCommandAck(ack.getAck(), this.callback);
    }

    @Override
    public void onCompleted() {
        // do nothing
    }
}
