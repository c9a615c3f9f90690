/*
 * Handles the reply to a calibrate command. A non-null CommandResult has its ack code passed,
 * together with the JavaScript callback, to GRPCModule.sendCommandAck. A gRPC error passes the
 * callback and -1 to onGRPCError.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.service.log.FlightLogger;

import io.grpc.stub.StreamObserver;

import command.CommandResult;

class CalibrateAckCallback implements StreamObserver<CommandResult> {
    final GRPCModule module;
    final Callback callback;

    CalibrateAckCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(CommandResult ack) {
        FlightLogger.getInstance().logGrpc("Calibrate Successful");
        // A null message is skipped, so in that case this method leaves the callback unanswered.
        if (ack != null) {
            this.module.sendCommandAck(ack.getAck(), this.callback);
        }
    }

    @Override
    public void onCompleted() {
        // do nothing
    }
}
