package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.raldavel.data.mapper.HoverResponseMapper;
import com.raldavel.service.log.FlightLogger;

import hover.FlightStatus;

import io.grpc.stub.StreamObserver;

/**
 * Emits a FlightStatus as "RegisterFlightStatus" only when its state differs from the module's
 * mLastFlightState; only the first emitted also answers the registration callback.
 */
class FlightStatusObserver implements StreamObserver<FlightStatus> {
    final GRPCModule module;
    final Callback callback;
    boolean responded;

    FlightStatusObserver(GRPCModule grpcModule, Callback resultCallback) {
        this.module = grpcModule;
        this.callback = resultCallback;
        this.responded = false;
    }

    @Override
    public void onError(Throwable error) {
        FlightLogger.getInstance().logGrpc("RegisterFlightStatus Failed: " + error.getMessage());
        // An answered callback cannot be invoked again; the error then ends the stream silently.
        if (!this.responded) {
            this.module.onGRPCError(this.callback, -1);
        }
    }

    @Override
    public void onNext(FlightStatus flightStatus) {
        if (flightStatus.getState() == this.module.mLastFlightState) {
            return;
        }
        this.module.mLastFlightState = flightStatus.getState();
        NativeMap map = HoverResponseMapper.toFlightStatusMap(flightStatus);
        FlightLogger.getInstance().logGrpc("RegisterFlightStatus Response: " + map.toString());
        this.module.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(GRPCModule.EVENT_REGISTER_FLIGHT_STATUS, map);
        if (!this.responded) {
            this.callback.invoke(0, HoverResponseMapper.toFlightStatusMap(flightStatus));
            this.responded = true;
        }
    }

    @Override
    public void onCompleted() {
    }
}
