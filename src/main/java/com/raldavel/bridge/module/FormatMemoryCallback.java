/*
 * Handles the reply to a format-memory command. The success text is logged as soon as onNext runs.
 * A non-null CommandResult then has its ack passed, with the callback, to
 * GRPCModule.sendCommandAck. An error is logged and sent to onGRPCError with -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.service.log.FlightLogger;

import io.grpc.stub.StreamObserver;

import command.CommandResult;

class FormatMemoryCallback implements StreamObserver<CommandResult> {
    final GRPCModule module;
    final Callback callback;

    FormatMemoryCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("FormatMemory Failed:" + e.getMessage());
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(CommandResult ack) {
        // This log line comes before the null check, so the text appears even when no ack is
        // forwarded.
        FlightLogger.getInstance().logGrpc("FormatMemory Successful");
        if (ack != null) {
            this.module.sendCommandAck(ack.getAck(), this.callback);
        }
    }

    @Override
    public void onCompleted() {
        // do nothing
    }
}
