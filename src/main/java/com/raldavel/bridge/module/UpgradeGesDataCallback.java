/*
 * Handles the reply to a GES data upgrade command. Success is logged whenever onNext runs. A
 * non-null CommandResult then has its ack passed, with the callback, to GRPCModule.sendCommandAck.
 * An error is logged and handed to onGRPCError with -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.service.log.FlightLogger;

import io.grpc.stub.StreamObserver;

import command.CommandResult;

class UpgradeGesDataCallback implements StreamObserver<CommandResult> {
    final GRPCModule module;
    final Callback callback;

    UpgradeGesDataCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("upgradeGesData Failed:" + e.getMessage());
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(CommandResult ack) {
        FlightLogger.getInstance().logGrpc("upgradeGesData Successful");
        // This line is reached only for a non-null message. A null one is logged as successful but
        // produces no ack.
        if (ack != null) {
            this.module.sendCommandAck(ack.getAck(), this.callback);
        }
    }

    @Override
    public void onCompleted() {
        // do nothing
    }

}
