/*
 * Handles the reply to a GPS info update. The success text is logged for every onNext call. A
 * non-null CommandResult then has its ack sent, with the callback, to GRPCModule.sendCommandAck.
 * An error is logged and forwarded to onGRPCError with -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.service.log.FlightLogger;

import io.grpc.stub.StreamObserver;

import command.CommandResult;

class UpdateGpsInfoCallback implements StreamObserver<CommandResult> {
    final GRPCModule module;
    final Callback callback;

    UpdateGpsInfoCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
    }


    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("updateGPSInfo Failed:" + e.getMessage());

        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(CommandResult ack) {
        FlightLogger.getInstance().logGrpc("updateGPSInfo Successful");
        // A null message skips the ack, so the callback then stays unanswered by this method.
        if (ack != null) {
            this.module.sendCommandAck(ack.getAck(), this.callback);
        }
    }

    @Override
    public void onCompleted() {
        // do nothing
    }
}
