/*
 * Plays two bundled obstacle alert sounds for JavaScript through a SoundPool limited to one stream
 * on the music stream type. Both sounds are loaded at construction, and their sound IDs are
 * exported as the WARNING and NOTICE constants, which JavaScript passes back to play. Only the
 * most recently started stream ID is kept, so stop and teardown act on that stream alone.
 */
package com.raldavel.bridge.module;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.raldavel.R;

import java.util.HashMap;
import java.util.Map;

public class SoundModule extends ReactContextBaseJavaModule {
    private static final String RN_CALL_NAME = "RNSound";
    private static final String WARNING_KEY = "WARNING";
    private static final String NOTICE_KEY = "NOTICE";

    private SoundPool mSoundPool;
    private int mStreamId;

    private int soundWarning;
    private int soundNotice;

    public SoundModule(ReactApplicationContext context) {
        super(context);
        SoundPool.Builder poolBuilder = new SoundPool.Builder();
        poolBuilder.setMaxStreams(1);

        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        poolBuilder.setAudioAttributes(attrBuilder.build());
        mSoundPool = poolBuilder.build();

        soundWarning = mSoundPool.load(context, R.raw.obstacle_warning, 1);
        soundNotice = mSoundPool.load(context, R.raw.obstacle_notice, 1);
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put(WARNING_KEY, soundWarning);
        constants.put(NOTICE_KEY, soundNotice);
        return constants;
    }

    @Override
    public String getName() {
        return RN_CALL_NAME;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // The stream is stopped before the pool is released, and the pool cannot play anything
        // afterwards.
        mSoundPool.stop(mStreamId);
        mSoundPool.release();
    }

    @ReactMethod
    public void play(int id) {
        // A loop value of -1 repeats the sound until stop is called. Both volumes and the rate are
        // 1, and the priority is 1.
        mStreamId = mSoundPool.play(id, 1.f, 1.f, 1, -1, 1.f);
    }

    @ReactMethod
    public void stop() {
        mSoundPool.stop(mStreamId);
    }

}
