package com.zalladex.grammarlib.config;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.rive.runtime.kotlin.RiveAnimationView;
import app.rive.runtime.kotlin.core.Alignment;
import app.rive.runtime.kotlin.core.Artboard;
import app.rive.runtime.kotlin.core.Fit;
import app.rive.runtime.kotlin.core.Loop;
import app.rive.runtime.kotlin.core.ViewModelInstance;

import com.zalladex.grammarlib.R;

import java.util.Random;

/**
 * Manages a Rive mascot animation with ViewModel trigger support.
 *
 * Usage:
 *   RiveMascotManager mascot = new RiveMascotManager(riveAnimationView);
 *   mascot.init();
 *   mascot.fireTrigger("wave");
 */
public class RiveMascotManager {

    /**
     * Log tag shared by every warning this class writes, so all mascot problems can be filtered
     * together.
     */
    private static final String TAG = "RiveMascot";

    private static final long INITIAL_DELAY_MS = 4000L;
    private static final long RANDOM_DELAY_MIN_MS = 6000L;
    private static final long RANDOM_DELAY_MAX_MS = 15000L;

    public interface OnReadyListener {
        void onReady();
    }

    /** Set before {@link #init()} - called once the artboard + ViewModel are bound. */
    private OnReadyListener readyListener;
    public static final String STATE_MACHINE_NAME = "State Machine";

    // Available triggers from the Eda .riv
    public static final String[] RANDOM_TRIGGERS = {"wave", "smile", "nod", "like", "think"};

    // Random trigger pool for the Pal mascot (eda_pal.riv)
    public static final String[] PAL_RANDOM_TRIGGERS = {"hi", "wave", "smile", "shy"};

    /**
     * Bound to the main looper, so every delayed trigger, random or repeating, runs on the main
     * thread, the same thread fireTrigger requires.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final int animResId;
    private final String[] randomTriggers;

    private final RiveAnimationView riveView;
    /**
     * Null until bindViewModel succeeds and again after destroy; every trigger path checks it, so
     * triggers fired before binding are silently dropped.
     */
    private ViewModelInstance vmInstance;
    /**
     * Guards against scheduling a second random chain; only stopRandomTriggers clears it, so
     * calling start twice keeps a single chain.
     */
    private boolean randomTriggersRunning = false;
    private Runnable randomRunnable;
    private Runnable repeatRunnable;
    /**
     * Kept across pause so resume can restart the same repeating trigger; only
     * stopRepeatingTrigger clears it.
     */
    private String repeatTriggerName;
    private long repeatIntervalMs;
    /**
     * Once set it is never cleared, so a destroyed manager cannot be restarted; create a new
     * instance instead.
     */
    private boolean destroyed = false;

    /**
     * A null or empty randomTriggers array turns off random triggers entirely, because
     * startRandomTriggers returns early on either.
     */
    public RiveMascotManager(RiveAnimationView riveView, int animResId, String[] randomTriggers) {
        this.riveView = riveView;
        this.animResId = animResId;
        this.randomTriggers = randomTriggers;
    }

    public RiveMascotManager(RiveAnimationView riveView) {
        this(riveView, R.raw.eda, RANDOM_TRIGGERS);
    }

    /** Eda without random triggers. */
    public static RiveMascotManager withoutRandomTriggers(RiveAnimationView riveView) {
        return new RiveMascotManager(riveView, R.raw.eda, null);
    }

    /**
     * Pal mascot (eda_pal.riv) with its own random pool {@link #PAL_RANDOM_TRIGGERS}.
     */
    public static RiveMascotManager pal(RiveAnimationView riveView) {
        return new RiveMascotManager(riveView, R.raw.eda_pal, PAL_RANDOM_TRIGGERS);
    }

    /**
     * Creates an Eda mascot manager with custom random triggers.
     * Random triggers start automatically once the ViewModel is bound.
     */
    public static RiveMascotManager withRandomTriggers(RiveAnimationView riveView, String[] triggers) {
        return new RiveMascotManager(riveView, R.raw.eda, triggers);
    }

    /**
     * Initializes the mascot: loads the animation and binds the ViewModel.
     * Must be called from the main thread, after the activity is ready.
     */
    public void init() {
        // With no view there is nothing to load or bind, so the manager stays not ready and all
        // triggers are no-ops.
        if (riveView == null) return;

        // The state machine name must match the one in the .riv file; the two true flags are
        // passed before fit, alignment and loop.
        riveView.setRiveResource(
                animResId,
                null, null,
                STATE_MACHINE_NAME,
                true, true,
                Fit.CONTAIN,
                Alignment.CENTER,
                Loop.AUTO
        );

        // post() waits until the artboard is ready before accessing it
        riveView.post(this::bindViewModel);
    }

    /** Call this in onPause to stop automatic triggers. */
    public void pause() {
        stopRandomTriggers();
        cancelRepeat();
    }

    /** Call this in onResume to resume automatic triggers. */
    public void resume() {
        // Resuming before the ViewModel is bound is skipped, because bindViewModel starts random
        // triggers itself once it succeeds.
        if (destroyed || vmInstance == null) return;
        startRandomTriggers();
        // repeatRunnable is null after pause, so this restarts the repeat, and it waits a full
        // interval rather than the original initial delay.
        if (repeatTriggerName != null && repeatRunnable == null) {
            scheduleRepeat(repeatIntervalMs);
        }
    }

    /** Call this in onDestroy to clean up. */
    public void destroy() {
        destroyed = true;
        readyListener = null;
        stopRandomTriggers();
        stopRepeatingTrigger();
        // Also drops pending fireTriggerDelayed and playSequence callbacks, which are not tracked
        // individually.
        handler.removeCallbacksAndMessages(null);
        vmInstance = null;
        if (riveView != null) {
            try {
                // Failures while stopping are ignored so teardown always finishes.
                riveView.stop();
            } catch (Exception ignored) {
            }
        }
    }

    /** True once the ViewModel is bound and triggers can fire. */
    public boolean isReady() {
        return vmInstance != null;
    }

    /** Set before {@link #init()} to run code once the mascot is ready (ViewModel bound). */
    public void setOnReadyListener(OnReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    /**
     * Fires a Rive trigger. Must be called from the main thread.
     *
     * @param triggerName trigger name from the ViewModel (e.g. "wave", "smile")
     */
    public void fireTrigger(String triggerName) {
        if (vmInstance == null || triggerName == null) return;
        try {
            vmInstance.getTriggerProperty(triggerName).trigger();
        } catch (Exception e) {
            // If the trigger does not exist in the .riv, log instead of crashing
            Log.w(TAG, "Trigger '" + triggerName + "' not available: " + e.getMessage());
        }
    }

    /** Fires a trigger after a delay. */
    public void fireTriggerDelayed(String triggerName, long delayMs) {
        // Each delayed callback checks destroyed again, because destroy may run between posting
        // and firing.
        if (destroyed) return;
        handler.postDelayed(() -> {
            if (!destroyed) fireTrigger(triggerName);
        }, delayMs);
    }

    /**
     * Fires a sequence of triggers with a delay between them.
     * The first trigger fires immediately, subsequent ones after {@code stepMs} each.
     * Example: playSequence(500, "wave", "smile", "nod") - wave now, smile after 500ms, nod after 1000ms
     *
     * @param stepMs  delay between triggers in milliseconds
     * @param triggerNames  trigger names to fire in sequence
     */
    public void playSequence(long stepMs, String... triggerNames) {
        if (triggerNames == null) return;
        for (int i = 0; i < triggerNames.length; i++) {
            if (i == 0) {
                // First one fires immediately on the current thread
                fireTrigger(triggerNames[0]);
            } else {
                // Delays are measured from this call, not chained: with stepMs 500 the third name
                // (i = 2) fires 1000 ms from now.
                fireTriggerDelayed(triggerNames[i], stepMs * i);
            }
        }
    }

    /**
     * Fires the trigger repeatedly on the given interval.
     *
     * @param triggerName trigger name from the ViewModel
     * @param intervalMs  interval between fires in milliseconds
     * @param initialDelayMs  delay before the first fire
     */
    public void startRepeatingTrigger(String triggerName, long intervalMs, long initialDelayMs) {
        stopRepeatingTrigger();
        // Any earlier repeat is always cancelled first, even when the new arguments are rejected,
        // so an invalid call simply stops repeating.
        if (destroyed || triggerName == null || intervalMs <= 0) return;
        this.repeatTriggerName = triggerName;
        this.repeatIntervalMs = intervalMs;
        scheduleRepeat(initialDelayMs);
    }

    /** Stops the repeating trigger. */
    public void stopRepeatingTrigger() {
        cancelRepeat();
        repeatTriggerName = null;
        repeatIntervalMs = 0;
    }

    /** Starts firing random triggers from the pool at random intervals. */
    public void startRandomTriggers() {
        if (randomTriggersRunning || destroyed) return;
        if (randomTriggers == null || randomTriggers.length == 0) return;
        randomTriggersRunning = true;
        // Random triggers start 4000 ms after binding or resuming; later ones follow at
        // randomDelay intervals.
        scheduleNextRandomTrigger(INITIAL_DELAY_MS); // first one after 4 s
    }

    public void stopRandomTriggers() {
        randomTriggersRunning = false;
        if (randomRunnable != null) {
            handler.removeCallbacks(randomRunnable);
            randomRunnable = null;
        }
    }

    // -------------------------------------------------------------------------

    private void bindViewModel() {
        if (destroyed) return;
        try {
            // Runs after the post in init; if the artboard is still missing, triggers stay
            // disabled until init is called again.
            Artboard artboard = riveView.getController().getActiveArtboard();
            if (artboard == null) {
                Log.w(TAG, "Artboard null, mascot triggers disabled");
                return;
            }
            vmInstance = artboard.getViewModelInstance();
            if (vmInstance == null) {
                Log.w(TAG, "ViewModelInstance null - autoBind=true and VM set on the artboard?");
                return;
            }
            // The ready listener runs only after binding succeeds, so a listener set after this
            // point is never called.
            startRandomTriggers();
            if (readyListener != null) readyListener.onReady();
        } catch (Exception e) {
            Log.w(TAG, "ViewModel setup failed: " + e.getMessage());
        }
    }

    private void scheduleNextRandomTrigger(long delayMs) {
        // Each fire schedules the next one and replaces randomRunnable, so stopRandomTriggers
        // always removes the pending callback.
        randomRunnable = () -> {
            if (!randomTriggersRunning || destroyed) return;
            String trigger = randomTriggers[random.nextInt(randomTriggers.length)];
            fireTrigger(trigger);
            scheduleNextRandomTrigger(randomDelay());
        };
        handler.postDelayed(randomRunnable, delayMs);
    }

    private void scheduleRepeat(long delayMs) {
        repeatRunnable = new Runnable() {
            @Override
            public void run() {
                if (destroyed || repeatTriggerName == null) return;
                fireTrigger(repeatTriggerName);
                // Reposts itself, and the same instance stays in repeatRunnable, so cancelRepeat
                // can still remove it.
                handler.postDelayed(this, repeatIntervalMs);
            }
        };
        handler.postDelayed(repeatRunnable, delayMs);
    }

    private void cancelRepeat() {
        if (repeatRunnable != null) {
            handler.removeCallbacks(repeatRunnable);
            repeatRunnable = null;
        }
    }

    // Random delay between 6 s and 15 s
    private long randomDelay() {
        // nextDouble is in [0, 1), so the delay ranges from 6000 ms up to just under 15000 ms.
        return RANDOM_DELAY_MIN_MS + (long) (random.nextDouble() * (RANDOM_DELAY_MAX_MS - RANDOM_DELAY_MIN_MS));
    }
}
