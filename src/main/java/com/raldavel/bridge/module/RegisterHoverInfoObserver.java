/*
 * Receives the stream of hover info. Each message is written to the JSON log under "hoverInfo" and
 * to the default log, then emitted to JS as GRPCModule.EVENT_HOVER_INFO; the first message also
 * answers the registration callback. The responded flag records that answer, so a later error does
 * not reach the callback.
 */
package com.raldavel.bridge.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.raldavel.data.mapper.HoverResponseMapper;
import com.raldavel.service.log.FlightLogger;

import hover.HoverInfo;

import io.grpc.stub.StreamObserver;

class RegisterHoverInfoObserver implements StreamObserver<HoverInfo> {

    final GRPCModule module;
    final Callback callback;
    /**
     * False until the first message has answered the callback.
     */
    boolean responded;

    RegisterHoverInfoObserver(GRPCModule grpcModule, Callback resultCallback) {
        this.module = grpcModule;
        this.callback = resultCallback;
        this.responded = false;
    }

    @Override
    public void onError(Throwable error) {
        // An answered callback cannot be invoked again; the error then ends the stream silently.
        if (!this.responded) {
            this.module.onGRPCError(this.callback, -1);
        }
    }

    @Override
    public void onNext(HoverInfo hoverInfo) {
        NativeMap map = HoverResponseMapper.toHoverInfoMap(hoverInfo);
        // Written twice: as JSON under the key "hoverInfo" and as a plain text line.
        FlightLogger.getInstance().logJson("hoverInfo", map.toString());
        FlightLogger.getInstance().logDefault("RegisterHoverInfo Response: " + map.toString());
        this.module.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(GRPCModule.EVENT_HOVER_INFO, map);
        if (!this.responded) {
            // Only the first message reaches the callback; later ones arrive as events only.
            this.callback.invoke(0, HoverResponseMapper.toHoverInfoMap(hoverInfo));
            this.responded = true;
        }
    }

    @Override
    public void onCompleted() {

    }
}
