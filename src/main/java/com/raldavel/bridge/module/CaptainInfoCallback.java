/*
 * Answers one JavaScript callback from a CaptainInfo call. A message is logged, mapped by
 * CaptainInfoMapper and passed to the callback with status 0. An error is logged with its message
 * and forwarded to the module's onGRPCError with -1.
 */
package com.raldavel.bridge.module;

import info.CaptainInfo;

import com.facebook.react.bridge.Callback;
import com.raldavel.data.converter.CaptainInfoMapper;
import com.raldavel.service.log.FlightLogger;

import io.grpc.stub.StreamObserver;

class CaptainInfoCallback implements StreamObserver<CaptainInfo> {
    final GRPCModule module;
    final Callback callback;

    CaptainInfoCallback(GRPCModule module, Callback callback){
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("GetBatteryInfo Failed: " + e.getMessage());
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(CaptainInfo captainInfo) {
        FlightLogger.getInstance().logGrpc("CaptainInfo Response: " + captainInfo.toString());
        // Nothing guards against repeat calls, so this relies on the call producing a single
        // message.
        this.callback.invoke(0,  CaptainInfoMapper.toMap(captainInfo));
    }

    @Override
    public void onCompleted() {
        // do nothing
    }

}
