/*
 * Answers a single camera-event read on the JavaScript callback. Each event is sent with code 0
 * and its fields as a map. A stream error is logged and passed, with the callback and code -1, to
 * the module's gRPC error handling. Completion does nothing, so the callback is only reached from
 * onNext or onError.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.raldavel.data.converter.CameraEventMapper;
import com.raldavel.service.log.FlightLogger;

import camera.CameraEvent;

import io.grpc.stub.StreamObserver;

/**
 * One-shot read of the camera's latest event, delivered to the callback as a map.
 */
class ReadCameraEventObserver implements StreamObserver<CameraEvent> {
    final GRPCModule module;
    final Callback callback;

    ReadCameraEventObserver(GRPCModule module, Callback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {
        FlightLogger.getInstance().logGrpc("ReadCameraEvent Failed: " + e.getMessage());
        this.module.onGRPCError(this.callback, -1);
    }

    @Override
    public void onNext(CameraEvent cameraEvent) {
        FlightLogger.getInstance().logGrpc("ReadCameraEvent Response: " + cameraEvent.getName());
        // The map comes from ProtoMaps, so its keys are the event's protobuf JSON field names and
        // default-valued fields are included.
        this.callback.invoke(0, CameraEventMapper.toMap(cameraEvent));
    }

    @Override
    public void onCompleted() {
    }
}
