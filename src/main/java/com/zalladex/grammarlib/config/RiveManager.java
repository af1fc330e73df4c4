package com.zalladex.grammarlib.config;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Choreographer;

import app.rive.runtime.kotlin.RiveAnimationView;
import app.rive.runtime.kotlin.controllers.RiveFileController;
import app.rive.runtime.kotlin.core.Alignment;
import app.rive.runtime.kotlin.core.Artboard;
import app.rive.runtime.kotlin.core.File;
import app.rive.runtime.kotlin.core.Fit;
import app.rive.runtime.kotlin.core.Loop;
import app.rive.runtime.kotlin.core.PlayableInstance;
import app.rive.runtime.kotlin.core.SMIInput;
import app.rive.runtime.kotlin.core.StateMachineInstance;
import app.rive.runtime.kotlin.core.ViewModelInstance;
import app.rive.runtime.kotlin.core.ViewModelNumberProperty;
import app.rive.runtime.kotlin.core.errors.RiveException;
import app.rive.runtime.kotlin.core.errors.StateMachineException;

import com.zalladex.grammarlib.config.enums.AnimalInfo;
import com.zalladex.grammarlib.config.enums.EnumSound;
import com.zalladex.grammarlib.lib.SoundPoolPlayer;

import java.util.List;

/**
 * Wires one animal's Rive state machine to its sounds and, when a progress listener is set,
 * reports the view model "progress" value once per frame.
 */
public class RiveManager {

    // ========== PROGRESS TRACKING ==========

    public interface OnProgressListener {
        void onProgress(float progress);
        void onComplete();
    }

    private OnProgressListener progressListener;
    private ViewModelNumberProperty progressProperty;
    private Choreographer.FrameCallback progressFrameCallback;

    public static final float TRESHOLD_PROGRESS_COMPLETED = 0.95f;

    public void setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }


    public RiveManager(AnimalInfo animal, RiveAnimationView riveAnimal) {
        // No artboard name means the default artboard is used; autobind stays off, so the view
        // model progress tracking will find no instance.
        this(animal, riveAnimal, null, false);
    }

    AnimalInfo animal;
    RiveAnimationView riveAnimal;
    String artboardName;
    boolean autobind;
    /**
     * autobind is a boxed Boolean that is unboxed below; passing null throws a
     * NullPointerException.
     */
    public RiveManager(AnimalInfo animal, RiveAnimationView riveAnimal, String artboardName, Boolean autobind) {
        this.animal = animal;
        this.riveAnimal = riveAnimal;
        this.artboardName = artboardName;
        this.autobind = autobind;
    }


    private final Handler soundHandler = new Handler(Looper.getMainLooper());
    private RiveFileController.Listener riveListener;
    private int notifyPlayCallCnt = 0;        // first notifyPlay is always triggered by setAnimationState
    private final SoundPoolPlayer soundPlayer = SoundPoolPlayer.getInstance();
    private boolean shouldPlaySound = true;   // should be played on next restart
    private boolean soundEnabled = true;      // Control flag for muting

    /**
     * Cleanup for Fragment/Activity destroy.
     * Stops sound, removes callbacks, unregisters Rive listener, stops animation.
     */
    public void destroy() {
        // Frame callbacks are always stopped, since the listener may have been cleared after
        // tracking started.
        stopProgressTracking();
        // Zrušení pending Handler callbacks
        if (soundHandler != null) {
            soundHandler.removeCallbacksAndMessages(null);
        }

        // Zastavení zvuku
        stopSound();

        // Unregister listener
        if (riveListener != null) {
            // riveAnimal is used here before the null check below, so a null view fails at this
            // point whenever a listener is registered.
            riveAnimal.unregisterListener(riveListener);
        }

        // Stop Rive animaci
        if (riveAnimal != null) {
            try {
                riveAnimal.stop();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * setOnProgressListener must be called before init, because tracking is set up only if a
     * listener is already present.
     */
    public void init() {
        String smName = animal.getRiveStateMachineName();

        // Nastavení Rive resource s autoBind a listener
        riveAnimal.setRiveResource(
                animal.getAnimResId(),
                artboardName,                    // null = default artboard
                null,           // null = žádná animace (spustí se přes SM)
                smName,
                true,
                this.autobind,
                Fit.CONTAIN,
                Alignment.CENTER,
                Loop.AUTO
        );

        // Přehrát jednorázový zvuk při inicializaci (pokud je definován)
        if (soundEnabled && animal.getSoundInitial() != null) {
            EnumSound sndInitial = animal.getSoundInitial();
            playSound(sndInitial, animal.getSoundInitialDelay(), animal.isSoundInitialLoop());
        }

        // Vytvoření listeneru
        riveListener = new RiveFileController.Listener() {
            @Override
            public void notifyPlay(PlayableInstance playable) {
                notifyPlayCallCnt++;

                // final version should have every second call in callCnt
                // (always setAnimatinState called first the notify will be called twice to set initial animatoon for state inputs triggers)
                if (notifyPlayCallCnt % 2 == 0) {  // reseting back to 0
                    notifyPlayCallCnt = 0;
                    return;
                }

                if(!soundEnabled) {
                    return;
                }
                // ============ MAIN PRIORITY: looping sounds (TAP, BREATH, etc.) ============
                if (!shouldPlaySound && animal.isSoundLoop()) {
                    stopSound();
                    shouldPlaySound = true;

                    // Pokud je definován úvodní zvuk a je loop, přehraj ho zpátky
                    if (animal.getSoundInitial() != null && animal.isSoundInitialLoop()) {
                        playSound(animal.getSoundInitial(), animal.getSoundInitialDelay(), animal.isSoundInitialLoop());
                    }
                    return;
                }
                // ============ ORIGINÁLNÍ LOGIKA ============
                if (shouldPlaySound || !animal.isSoundLoop()) {  // take action only if loopin sound is enabled
                    // Přehrát jednorázový initial sound (pokud je definován)
                    if (animal.getSoundInitial() != null) {
                        // Při narození (notifyPlayCallCnt == 1) zruš poslední callback
                        stopSound();
                        // The initial sound is replayed after the main sound's duration, and only
                        // for non-looping animals.
                        soundHandler.postDelayed(() -> {
                            // Přehrát úvodní zvuk, pokud existuje a není loop
                            if (soundEnabled && animal.getSoundInitial() != null && !animal.isSoundLoop()) {
                                playSound(animal.getSoundInitial(), animal.getSoundInitialDelay(), animal.isSoundInitialLoop());
                            }
                        }, animal.getSoundDuration());
                    }

                    // Přehrát hlavní zvuk, pokud existuje
                    if (animal.getSound() != null) {
                        playSound(animal.getSound(), animal.getSoundDelay(), animal.isSoundLoop());
                    }

                    // For looping animals this makes the next acting call take the stop branch
                    // above.
                    shouldPlaySound = false;
                }
            }

            @Override public void notifyPause(PlayableInstance playable) {}
            @Override public void notifyStop(PlayableInstance playable) {}
            @Override public void notifyLoop(PlayableInstance playable) {}
            @Override public void notifyStateChanged(String stateMachineName, String stateName) {}
            @Override public void notifyAdvance(float elapsedSeconds) {}
        };

        // Zaregistrování listeneru
        riveAnimal.registerListener(riveListener);

        if (progressListener != null) {
            // Posting defers the setup until the view has processed setRiveResource, so the
            // controller can have an active artboard.
            riveAnimal.post(this::setupViewModelTracking);
        }
    }

    // ========== PROGRESS TRACKING SETUP ==========

    private void setupViewModelTracking() {
        try {
            Artboard artboard = riveAnimal.getController().getActiveArtboard();
            if (artboard == null) {
                Log.w("Rive", "Artboard null, can't setup VM tracking");
                return;
            }

            ViewModelInstance vmInstance = artboard.getViewModelInstance();
            if (vmInstance == null) {
                Log.w("Rive", "ViewModelInstance null \u2014 autoBind=true a VM v Rive editoru?");
                return;
            }

            // Property název "progress" — změň dle tvého .riv souboru
            progressProperty = vmInstance.getNumberProperty("progress");
            if (progressProperty == null) {
                Log.w("Rive", "Property 'progress' not found");
                return;
            }

            Log.d("Rive", "Progress property tracking started");
            startProgressTracking();

        } catch (Exception e) {
            Log.w("Rive", "ViewModel setup failed: " + e.getMessage());
        }
    }

    private boolean progressTracking = false;
    private boolean completeFired = false;
    private void startProgressTracking() {
        if (progressTracking) return;
        progressTracking = true;
        completeFired = false;

        progressFrameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                // Checking the flag stops the self-reposting chain after stopProgressTracking,
                // even when a callback was already queued.
                if (!progressTracking || progressProperty == null) return;

                float value = progressProperty.getValue();

                if (progressListener != null) {
                    progressListener.onProgress(value);

                    // Complete at 95% — jen jednou
                    if (value >= TRESHOLD_PROGRESS_COMPLETED && !completeFired) {
                        completeFired = true;
                        progressListener.onComplete();
                    }
                }

                // Re-posting itself each frame keeps the polling going until tracking stops.
                Choreographer.getInstance().postFrameCallback(this);
            }
        };

        Choreographer.getInstance().postFrameCallback(progressFrameCallback);
    }


    Runnable soundRunnable;
    /**
     * Přehraj zvuk podle EnumSound a typu (initial nebo ostatní)
     * @param soundType EnumSound
     * @param loop Zda je zvuk loop nebo jednorázový
     */
    private void playSound(EnumSound soundType, int delay, boolean loop) {
        if (soundType == null) {
            return;
        }
        // Only one pending sound is tracked, so any earlier queued or playing sound is cancelled
        // first.
        stopSound();
        soundRunnable = () -> {
            soundPlayer.playSound(soundType, loop);
        };
        soundHandler.postDelayed(soundRunnable, delay);
    }

    /**
     * Zastav přehrávání zvuku a vymaž pending Handler callbacks
     */
    private void stopSound() {
        // This stops the shared SoundPoolPlayer, so it can also cut off sounds started outside
        // this manager.
        if(soundPlayer.isPlaying()) {
            soundPlayer.stop();
        }
        if( soundHandler != null && soundRunnable != null) {
            soundHandler.removeCallbacks(soundRunnable);
        }
    }


    private void stopProgressTracking() {
        progressTracking = false;
        if (progressFrameCallback != null) {
            Choreographer.getInstance().removeFrameCallback(progressFrameCallback);
            progressFrameCallback = null;
        }
    }

    /**
     * Set zvuk enabled/disabled
     * @param enabled true = zvukové efekty se přehrávají, false = ticho
     */
    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        if (!enabled) {
            stopSound();  // Zastav zvuk pokud je vypnutý
        }
    }

    /**
     * Reaktivuj zvuk a přehraj initial tón
     * Volej když sound je znovu zapnutý
     */
    public void enableSoundAndPlayInitial() {
        // The initial sound plays even when init has not yet played it.
        soundEnabled = true;

        // Přehraj initial zvuk (jako při initialize)
        if (animal.getSoundInitial() != null) {
            playSound(animal.getSoundInitial(), animal.getSoundInitialDelay(), animal.isSoundInitialLoop());
        }
    }

    /**
     * Vypise artboardy, animations, state machines a jejich inputs z Rive souboru.
     * Pouzij [printRiveInfo()] po setRiveResource.
     */
    private void printRiveInfo() {
        RiveFileController controller = riveAnimal.getController();
        if (controller == null) {
            Log.w("Rive", "Controller is null");
            return;
        }

        File file = controller.getFile();
        if (file == null) {
            Log.w("Rive", "RiveFile is null");
            return;
        }

        List<String> artboardNames = file.getArtboardNames();
        Log.d("Rive", "=== Artboards (" + artboardNames.size() + ") ===");
        Log.d("Rive", "Artboard names: " + artboardNames);

        for (String name : artboardNames) {
            Log.d("Rive", "");
            Log.d("Rive", "\u2500\u2500 Artboard: '" + name + "' \u2500\u2500");

            Artboard artboard;
            try {
                artboard = file.artboard(name);
            } catch (RiveException e) {
                Log.e("Rive", "  Failed to load artboard: " + e.getMessage());
                continue;
            }
            if (artboard == null) {
                Log.w("Rive", "  Artboard is null");
                continue;
            }

            // Animations
            List<String> animNames = artboard.getAnimationNames();
            Log.d("Rive", "  Animations (" + animNames.size() + "): " + animNames);

            // State Machines + Inputs
            List<String> smNames = artboard.getStateMachineNames();
            Log.d("Rive", "  State Machines (" + smNames.size() + "): " + smNames);

            for (String smName : smNames) {
                Log.d("Rive", "    SM '" + smName + "' inputs:");
                try {
                    StateMachineInstance smInstance = artboard.stateMachine(smName);
                    if (smInstance != null) {
                        List<SMIInput> inputs = smInstance.getInputs();
                        if (inputs.isEmpty()) {
                            Log.d("Rive", "      (no inputs)");
                        } else {
                            for (SMIInput input : inputs) {
                                Log.d("Rive", "      - " + input.getName()
                                        + " (" + input.getClass().getSimpleName() + ")");
                            }
                        }
                    }
                } catch (StateMachineException e) {
                    Log.e("Rive", "      Failed to load SM: " + e.getMessage());
                }
            }
        }

        Log.d("Rive", "=== End ===");
    }
}
