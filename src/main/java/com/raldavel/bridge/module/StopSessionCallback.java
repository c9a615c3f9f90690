/*
 * Relays the answer to a stop-session command. onNext logs success and forwards the ack code with
 * the callback to GRPCModule.sendCommandAck. onError logs the failure text and calls onGRPCError
 * with the callback and -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.service.log.FlightLogger;

import io.grpc.stub.StreamObserver;

import command.CommandResult;

class StopSessionCallback implements StreamObserver<CommandResult> {
    final GRPCModule module;
    final Callback callback;

    StopSessionCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("stopSession Failed:" + e.getMessage());
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(CommandResult ack) {
        FlightLogger.getInstance().logGrpc("stopSession Successful");
        // ack is read without a null check, so a null message would fail here before the callback
        // is answered.
        this.module.sendCommandAck(ack.getAck(), this.callback);
    }

    @Override
    public void onCompleted() {
        // do nothing
    }
}
