package platform;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import ads.util.IntBlockList;

import app.input.InputManager;
import app.motion.MotionSensor;

import timing.FrameTimer;

/**
 * The Activity's motion source: listens to the device sensors a screen layer asks for and hands
 * the newest reading to the input manager once a frame, as a motion event (index 8192, with the
 * sensor type as its flags and the first three values as its axes). Listening stops while the
 * application is paused.
 */
public class ActivityFrameTimer extends FrameTimer implements MotionSensor, SensorEventListener {

	private final SensorManager sensorManager;

	/** Sensor types the current layers use. */
	private final IntBlockList sensorTypes = new IntBlockList(4, 4);

	private final float[] values = new float[3];
	private int pendingType = -1;
	private boolean paused;

	public ActivityFrameTimer(InputManager owner, Activity activity) {
		super(owner);
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void update(IntBlockList sensors, boolean active) {
		for (int i = 0, n = sensors.size(); i < n; i++) {
			int type = sensors.get(i);
			if (active) {
				if (!sensorTypes.contains(type)) {
					sensorTypes.add(type);
					if (!paused) {
						register(type);
					}
				}
			} else if (sensorTypes.remove(type)) {
				Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(type);
				if (sensor != null) {
					sensorManager.unregisterListener(this, sensor);
				}
			}
		}
	}

	private void register(int type) {
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(type);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Sensor thread: only the newest reading is kept until the next frame.
		synchronized (values) {
			int n = Math.min(values.length, event.values.length);
			System.arraycopy(event.values, 0, values, 0, n);
			pendingType = event.sensor.getType();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// The readings are used whatever their accuracy.
	}

	@Override
	public void onIntValue(int elapsed) {
		InputManager owner = getOwner();
		synchronized (values) {
			if (pendingType == -1) {
				return;
			}
			owner.queueMotion(8192, owner.now(), pendingType, 0, values[0], values[1], values[2], 0,
					null);
			pendingType = -1;
		}
	}

	@Override
	public void pause() {
		paused = true;
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void resume() {
		paused = false;
		for (int i = 0, n = sensorTypes.size(); i < n; i++) {
			register(sensorTypes.get(i));
		}
	}

	@Override
	public void destroy() {
		pause();
		sensorTypes.clear();
	}
}
