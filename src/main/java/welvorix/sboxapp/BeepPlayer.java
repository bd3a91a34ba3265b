/*
 * Plays short sound samples through a SoundPool: a key click, a test tone and a beep whose length
 * the terminal protocol requests. init stores the service and context and loads the samples.
 * loadSounds rebuilds the pool from preferences, and release tears down the pool and the replay
 * executor. setBeeper either uses the pool's own loop count or, when the loop workaround
 * preference is on, plays once and replays on a scheduled executor until the next call cancels it.
 */
package welvorix.sboxapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import prefs.PreferenceAccess;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BeepPlayer
{
    private SoundPool pool;
    private TerminalService service;
    private int beepSound;
    private int keySound;
    private int confirmSound;
    private int clickSound;
    /**
     * Zero means no beep stream is known to be playing; setBeeper relies on it to ignore new beeps
     * until a stop.
     */
    private int beepStreamId;
    /**
     * Percent from preferences, -1 until loadSounds runs; divided by 100 for SoundPool volume, so
     * the default 90 gives 0.9.
     */
    private int volume = -1;
    private boolean loopWorkaround;
    private ScheduledExecutorService executor;
    private ScheduledFuture pendingBeep;

    private boolean loaded;
    private Context context;

    private void createSoundPool()
    {
        AudioAttributes attr = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();
        pool = new SoundPool.Builder().setAudioAttributes(attr).build();
    }

    /**
     * Any completed load sets the flag, whatever its sample or status, so it can turn true before
     * all four samples are ready.
     */
    private void onSoundLoaded(SoundPool sp, int params, int id)
    {
        loaded = true;
    }

    /**
     * Runs on the executor thread; sharing the lock with release() and checking the pool keep it
     * from playing on a released pool.
     */
    private synchronized void replayBeep(float p)
    {
        if (pool == null) return;
        beepStreamId = pool.play(beepSound, p, p, 0, 0, 1);
    }

    private void loadSounds()
    {
        // Drops the old pool and executor first; release() clears the executor, so with the
        // workaround on a fresh one is created on each load.
        release();

        SharedPreferences prefs = PreferenceAccess.getPreferences(service);
        // Parsed only; the stream type itself is not used
        Integer.parseInt(prefs.getString("audio_stream_type", "3"));
        volume = Integer.parseInt(prefs.getString("audio_volume_max_percent", "90"));
        loopWorkaround = prefs.getBoolean("audio_loop_bug_workaround", false);

        createSoundPool();
        pool.setOnLoadCompleteListener(this::onSoundLoaded);
        confirmSound = pool.load(context, R.raw.confirm, 1);
        keySound = pool.load(context, R.raw.key, 1);
        clickSound = pool.load(context, R.raw.click, 1);
        beepSound = pool.load(context, R.raw.beep, 1);

        if (loopWorkaround) {
            if (executor == null) executor = Executors.newSingleThreadScheduledExecutor();
        } else {
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    public synchronized void release()
    {
        loaded = false;
        beepStreamId = 0;

        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        if (pool != null) {
            pool.release();
            pool = null;
        }
    }

    void playClick()
    {
        if (pool == null) return;
        if (loaded) pool.play(clickSound, 0.5f, 0.5f, 1, 0, 1);
    }

    void playTestTone()
    {
        // Loading is asynchronous, so right after a lazy load the tone plays only if a
        // load-complete callback has already arrived.
        if (pool == null) loadSounds();
        if (!loaded) return;
        float p = (float)volume / 100f;
        pool.play(beepSound, p, p, 0, 0, 1);
    }

    void reloadSettings()
    {
        loadSounds();
    }

    public void setBeeper(int duration)
    {
        Log.d("Beeper", "setBeeper " + duration);
        if (pool == null) loadSounds();
        // Without the workaround a running stream must first be stopped by a zero duration; with
        // it, every call goes straight to cancelling the pending replay, so zero only stops
        // further repeats.
        if (!loopWorkaround) {
            if (duration == 0) {
                if (beepStreamId != 0) {
                    pool.stop(beepStreamId);
                    beepStreamId = 0;
                }
                return;
            }
            // A new tone only starts once the running one was stopped
            if (beepStreamId != 0) return;
        }
        if (pendingBeep != null) {
            pendingBeep.cancel(false);
            pendingBeep = null;
        }
        if (!loaded) {
            Log.e("Beeper", "setBeeper while sound not (completely) loaded");
            return;
        }
        // Negative durations play nothing. The loop count is extra repeats: 2500 gives
        // (2500/1000)*3 = 6, seven plays; 999 gives 0, one play; 50000 or more loops until
        // stopped. A finite stream leaves beepStreamId set after it ends, so the next beep needs a
        // zero first.
        if (duration > 0) {
            int loops = -1; // Loops indefinitely
            if (duration < 50000) {
                loops = (duration / 1000) * 3;
            }
            float p = (float)volume / 100f;
            // One play now, then a replay 400 ms after each run until cancelled; here duration
            // only decides whether to start.
            if (loopWorkaround) {
                beepStreamId = pool.play(beepSound, p, p, 0, 0, 1);
                if (executor != null) {
                    pendingBeep = executor.scheduleWithFixedDelay(
                        () -> replayBeep(p), 400, 400, TimeUnit.MILLISECONDS);
                }
            } else beepStreamId = pool.play(beepSound, p, p, 0, loops, 1);
        }
    }

    /**
     * Must run before the other methods: the service supplies the preferences and the context the
     * raw sample resources.
     */
    void init(TerminalService ts, Context context)
    {
        service = ts;
        this.context = context;
        loadSounds();
    }
}
