/*
 * Relays the CaptainRequestResult of a captain request to JavaScript. The result is logged with
 * its toString, converted by CaptainControlMapper.toMap and delivered as (0, map). An error is
 * logged with its message before onGRPCError receives the callback and -1.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.data.converter.CaptainControlMapper;
import com.raldavel.service.log.FlightLogger;

import captain.CaptainRequestResult;

import io.grpc.stub.StreamObserver;

class CaptainRequestCallback implements StreamObserver<CaptainRequestResult> {
    final GRPCModule module;
    final Callback callback;

    CaptainRequestCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("captainRequest Failed:" + e.getMessage());
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(CaptainRequestResult captainRequestResult) {
        FlightLogger.getInstance().logGrpc("captainRequest Response: " + captainRequestResult.toString());
        // Status 0 is sent whatever the result contains, because this observer never inspects its
        // fields.
        this.callback.invoke(0, CaptainControlMapper.toMap(captainRequestResult));
    }

    @Override
    public void onCompleted() {
        // do nothing
    }

}
