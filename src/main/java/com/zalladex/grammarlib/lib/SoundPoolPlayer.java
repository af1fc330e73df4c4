/*
 * Plays sound effects through one SoundPool shared by the whole process via getInstance. playSound
 * maps the sound's raw resource to a sample id and loads it the first time. A loaded sample starts
 * at once; an unloaded one is parked as the single pending sample and started later by the
 * load-complete listener. stop and isPlaying work on the last stream started and on the pending
 * sample, so only one sound is tracked at a time even though several can sound together.
 */
package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumSound;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Shared player of the short sound effects (res/raw) named by EnumSound. A sound is loaded on its
 * first use and kept; SoundPool loads asynchronously, so a first play starts once loading is done.
 */
public class SoundPoolPlayer {

    /**
     * Passed to setMaxStreams, so at most four sounds play at the same time.
     */
    private static final int MAX_STREAMS = 4;

    private static SoundPoolPlayer instance;

    private final Context context;
    private final SoundPool soundPool;
    /** raw resource id → SoundPool sample id */
    private final HashMap<Integer, Integer> sampleIds = new HashMap<>();
    /**
     * Sample ids whose load finished with status 0; an id that is in sampleIds but not here is
     * still loading or did not load.
     */
    private final HashSet<Integer> loadedSampleIds = new HashSet<>();

    /** Sample waiting for its load to finish before it plays (0 = none). */
    private int pendingSampleId = 0;
    private boolean pendingLoop = false;
    /** Stream of the last sound started and not stopped (0 = none). */
    private int streamId = 0;

    public static synchronized SoundPoolPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPoolPlayer(AppLib.getContext());
        }
        return instance;
    }

    private SoundPoolPlayer(Context context) {
        // The application context is kept rather than the caller's, since the singleton outlives
        // any activity.
        this.context = context.getApplicationContext();
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(MAX_STREAMS)
                .setAudioAttributes(attributes)
                .build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                if (status != 0) {
                    return;
                }
                loadedSampleIds.add(sampleId);
                // Only the most recent pending request plays; any other sample that finishes
                // loading is just marked loaded.
                if (sampleId == pendingSampleId) {
                    pendingSampleId = 0;
                    start(sampleId, pendingLoop);
                }
            }
        });
    }

    /**
     * Plays the sound once, or repeats it until stop() when loop is true.
     */
    public void playSound(EnumSound sound, boolean loop) {
        int resId = sound.getSoundResource();
        Integer sampleId = sampleIds.get(resId);
        if (sampleId == null) {
            sampleId = soundPool.load(context, resId, 1);
            sampleIds.put(resId, sampleId);
        }
        if (loadedSampleIds.contains(sampleId)) {
            start(sampleId, loop);
        } else {
            // A second playSound before the first load finishes replaces the pending sample, so
            // only the later sound starts.
            pendingSampleId = sampleId;
            pendingLoop = loop;
        }
    }

    /**
     * True from playSound until stop() (a sound still loading counts as playing).
     */
    public boolean isPlaying() {
        return streamId != 0 || pendingSampleId != 0;
    }

    /**
     * Stops the last sound started and drops a sound still waiting for its load.
     */
    public void stop() {
        if (streamId != 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
        pendingSampleId = 0;
    }

    private void start(int sampleId, boolean loop) {
        // A loop value of -1 repeats until stopped and 0 plays once, at full volume on both
        // channels, priority 1 and normal rate. play returns 0 on failure, which leaves streamId
        // as it was.
        int id = soundPool.play(sampleId, 1f, 1f, 1, loop ? -1 : 0, 1f);
        if (id != 0) {
            streamId = id;
        }
    }
}
