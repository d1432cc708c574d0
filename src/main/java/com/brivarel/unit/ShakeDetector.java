/*
 * Turns accelerometer readings into shake callbacks. The constructor registers with the sensor
 * service at once, each reading's magnitude is measured in units of gravity, and every listener
 * added so far runs in order when a shake counts.
 */
package com.brivarel.unit;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the accelerometer from its creation and tells its listeners of a shake: an
 * acceleration above 2.5 g, at most once a second.
 */
public class ShakeDetector implements SensorEventListener {
	private static final float SHAKE_G = 2.5f;
	private static final long SHAKE_INTERVAL = 1000;

	private List<OnShakeListener> mListeners = new ArrayList<OnShakeListener>();
	// so that the first shake always counts
	private long mLastShakeTime = -SHAKE_INTERVAL;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeDetector(Context context) {
		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	public void registerOnShakeListener(OnShakeListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The magnitude covers all three axes, so a phone at rest reads about 1 g. x = 40 with z =
		// 9.81 gives sqrt(1600 + 96.2) / 9.81, about 4.2 g.
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		// mLastShakeTime moves only when a shake counts, so strong readings within 1000 ms of a
		// counted shake are dropped.
		if (g > SHAKE_G && now - mLastShakeTime >= SHAKE_INTERVAL) {
			mLastShakeTime = now;
			for (OnShakeListener listener : mListeners) {
				listener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
