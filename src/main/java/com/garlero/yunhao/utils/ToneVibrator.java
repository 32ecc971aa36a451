/*
 * Singleton that plays a short tone and a short vibration on each tone call, depending on the
 * dial-sound and dial-shock preferences. The tone generator, its stop timer and the pending stop
 * task are shared with the timer thread and guarded by toneGeneratorLock. Each call stops the
 * previous tone, starts the new one and schedules a StopTimerTask that silences it after 50 ms.
 */
package com.garlero.yunhao.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import com.garlero.yunhao.data.PreferencesConfig;

import java.util.Timer;
import java.util.TimerTask;

public class ToneVibrator {
	private static final String TAG = "ToneVibrator";
	private static final int TONE_LENGTH_MS = 50;
	// Lower the voice slightly more a single dialing tone.
	private static final int TONE_RELATIVE_VOLUME = 80;

	private Object toneGeneratorLock = new Object();

	private ToneGenerator toneGenerator = null;
	private Timer toneTimer = null;

	class StopTimerTask extends TimerTask {
		@Override
		public void run() {
			synchronized (toneGeneratorLock) {
				if (toneGenerator != null) {
					toneGenerator.stopTone();
					toneTask = null;
				}
			}
		}
	}

	private StopTimerTask toneTask = null;
	private Context ctx;
	private Vibrator vibrator;
	private static ToneVibrator instance = null;

	/**
	 * The context from the first call is kept, and later contexts are ignored until release clears
	 * the instance. It must be an Activity, because setup casts it to set the volume control
	 * stream.
	 */
	public static synchronized ToneVibrator getInstance(Context ctx) {
		if (instance == null) {
			instance = new ToneVibrator(ctx);
		}
		return instance;
	}

	/**
	 * 振动时间，单位为毫秒
	 */
	private static final int HAPTIC_LENGTH_MS = 50;

	private ToneVibrator(Context ctx) {
		this.ctx = ctx;

		inittoneGenerator();
	}

	/**
	 * Frees the generator and cancels the timer under the lock, then drops the singleton so the
	 * next getInstance builds fresh resources.
	 */
	public void release() {
		synchronized (toneGeneratorLock) {
			if (toneGenerator != null) {
				toneGenerator.release();
				toneGenerator = null;
			}

			if (toneTimer != null) {
				toneTimer.cancel();
				toneTimer.purge();
				toneTimer = null;
				toneTask = null;
			}
		}
		instance = null;
	}

	private void inittoneGenerator() {
		if (toneGenerator == null) {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC,
					TONE_RELATIVE_VOLUME);
			((Activity) ctx).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		if (vibrator == null) {
			vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		}
		if (toneTimer == null) {
			toneTimer = new Timer("Dialtone-timer");
		}
	}

	public void tone(int tone) {
		Logger.d(
				TAG,
				"PreferencesConfig.getDialSound():"
						+ PreferencesConfig.getDialSound());
		if (PreferencesConfig.getDialSound()) {
			synchronized (toneGeneratorLock) {
				if (toneGenerator == null) {
					return;
				}

				// Remove pending stop-tone task if any.
				if (toneTask != null) {
					toneTask.cancel();
				}
				toneGenerator.stopTone();
				// The new tone lasts until the StopTimerTask scheduled below runs 50 ms later,
				// unless another tone call replaces it first.
				toneGenerator.startTone(tone);
				toneTask = new StopTimerTask();
				toneTimer.schedule(toneTask, TONE_LENGTH_MS);
			}
		}

		Logger.d(TAG,
				"PreferencesConfig.getDialshock():"
						+ PreferencesConfig.getDialshock());
		if (PreferencesConfig.getDialshock()) {
			// Vibration runs outside the lock and does not depend on the sound setting.
			vibrator.vibrate(HAPTIC_LENGTH_MS);
		}
	}
}
