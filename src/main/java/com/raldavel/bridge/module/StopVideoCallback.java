/*
 * Handles the reply to a stop-video command. onNext logs success and gives the ack code and
 * callback to GRPCModule.sendCommandAck. onError logs the message and hands the callback with -1
 * to onGRPCError.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.service.log.FlightLogger;

import io.grpc.stub.StreamObserver;

import command.CommandResult;

class StopVideoCallback implements StreamObserver<CommandResult> {
    final GRPCModule module;
    final Callback callback;

    StopVideoCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("StopVideo Failed: " + e.getMessage());
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(CommandResult ack) {
        FlightLogger.getInstance().logGrpc("StopVideo Successful");
        // ack is dereferenced directly, so this observer relies on gRPC delivering a message.
        this.module.sendCommandAck(ack.getAck(), this.callback);
    }

    @Override
    public void onCompleted() {
        // do nothing
    }
}
