/*
 * Turns Android motion and key events into queued engine input. A touch down gives its pointer a
 * new sequence number, stored in pointerIds by Android pointer id. Later move, up and cancel
 * events for that pointer reuse the number, so the engine sees one id across a gesture. Pointer
 * ids at or above the array length are dropped. Keys are mapped by mapKeyCode2, and printable keys
 * also give a character; Integer.MIN_VALUE marks no mapping.
 */
package input;

import android.app.Activity;
import android.hardware.SensorEvent;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import ads.config.AppEngine;

import app.input.InputManager;

import app.property.PropertyBag;

import platform.ActivityFrameTimer;

import timing.FrameTimer;

public class AndroidInputHandler
		extends InputManager {
	private KeyCharacterMap charMap;
	/**
	 * Indexed by Android pointer id, holding the sequence number assigned at that pointer's down
	 * event. Its length comes from NUM_POINTERS_MAX, which setDefaults sets to 12.
	 */
	private int[] pointerIds;

	public AndroidInputHandler(AppEngine eng, Activity host) {
		super(eng, host);
		this.charMap = KeyCharacterMap.load(0);
		this.pointerIds = new int[getConfig()
				.getInt("NUM_POINTERS_MAX")];
	}

	/**
	 * Returns the current axis value when hist is negative and the given history sample otherwise.
	 * It reports 0 when the device has no range for the axis or the magnitude is within the flat
	 * zone. For example, flat 0.1 with value -0.05 yields 0.
	 */
	private static float getFilteredAxis(MotionEvent ev,
			InputDevice device, int axis, int hist) {
		InputDevice.MotionRange r = device.getMotionRange(axis,
				ev.getSource());
		if (r != null) {
			float flt = r.getFlat();
			float v;
			if (hist < 0)
				v = ev.getAxisValue(axis);
			else
				v = ev.getHistoricalAxisValue(axis, hist);
			if (Math.abs(v) > flt)
				return v;
		}
		return 0;
	}

	protected static int getDeviceController(InputEvent ev) {
		final InputDevice d = ev.getDevice();
		return d == null ? 0 : d.getControllerNumber();
	}

	/**
	 * Raises values below 1 to 1, so a touch at 0.4 is reported at 1.0; larger values pass
	 * unchanged.
	 */
	private float clampX(float v) {
		return v < 1.0F ? 1.0F : v;
	}

	private float clampY(float v) {
		return v < 1.0F ? 1.0F : v;
	}

	private void sendMotionEvent(MotionEvent ev,
			InputDevice d, int hist) {
		float x = getFilteredAxis(ev, d, 0, hist);
		float y = getFilteredAxis(ev, d, 1, hist);
		// Axes 0, 1, 11 and 14 are Android's AXIS_X, AXIS_Y, AXIS_Z and AXIS_RZ, sent together as
		// one sample.
		float z = getFilteredAxis(ev, d, 11, hist);
		float r = getFilteredAxis(ev, d, 14, hist);
		queueMotion(8192, getMotionTimestamp(ev), 0,
				getDeviceController(ev), x, y, z, r, null);
	}

	/**
	 * Only move actions are forwarded. Each historical sample is sent first, in history order,
	 * then the current one with hist -1. The method returns false even after queuing.
	 */
	public boolean handleGenericMotion(MotionEvent ev) {
		if ((ev.getAction()
				& MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
			InputDevice d = ev.getDevice();
			int n = ev.getHistorySize();
			for (int i = 0; i < n; ++i)
				sendMotionEvent(ev, d, i);
			sendMotionEvent(ev, d, -1);
		}
		return false;
	}

	public void handleTouchEvent(MotionEvent ev) {
		int id;
		long time;
		int state;
		int ctrl;
		int rawId;
		float x, y;
		int flags;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE: {
			int n = ev.getPointerCount();
			int h = ev.getHistorySize();
			for (int i = 0; i < n; i++) {
				int pi = ev.getPointerId(i);
				if (pi >= pointerIds.length)
					continue;
				float x2, y2;
				// With no history every pointer is queued. With history, a pointer is skipped when
				// its clamped current position equals its unclamped first historical position.
				if (h == 0) {
					x = clampX(ev.getX(i));
					y = clampY(ev.getY(i));
					time = getMotionTimestamp(ev);
					ctrl = getDeviceController(ev);
					rawId = pointerIds[pi];
				} else {
					x = clampX(ev.getX(i));
					y = clampY(ev.getY(i));
					x2 = ev.getHistoricalX(i, 0);
					y2 = ev.getHistoricalY(i, 0);
					if (x == x2 && y == y2)
						continue;
					time = getMotionTimestamp(ev);
					ctrl = getDeviceController(ev);
					rawId = pointerIds[pi];
				}
				// Moves are queued with state 0 and a last argument of 0, while down and up use 1.
				queueTouch(128, time, 0, ctrl, rawId, x, y, 0);
			}
			return;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			int i = ev.getActionIndex();
			id = ev.getPointerId(i);
			if (id >= pointerIds.length)
				return;
			// A new sequence number on each down replaces any earlier one for this Android id, so
			// a reused id gets a fresh engine id.
			pointerIds[id] = nextSequence();
			time = getMotionTimestamp(ev);
			ctrl = getDeviceController(ev);
			rawId = pointerIds[id];
			x = clampX(ev.getX(i));
			y = clampY(ev.getY(i));
			flags = 16;
			state = 0;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			int i = ev.getActionIndex();
			id = ev.getPointerId(i);
			if (id >= pointerIds.length)
				return;
			time = getMotionTimestamp(ev);
			ctrl = getDeviceController(ev);
			rawId = pointerIds[id];
			x = clampX(ev.getX(i));
			y = clampY(ev.getY(i));
			flags = 32;
			state = 2;
			break;
		}
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN and ACTION_UP concern a single pointer, so index 0 and the default getX
			// and getY are used.
			id = ev.getPointerId(0);
			if (id >= pointerIds.length)
				return;
			pointerIds[id] = nextSequence();
			time = getMotionTimestamp(ev);
			ctrl = getDeviceController(ev);
			rawId = pointerIds[id];
			x = clampX(ev.getX());
			y = clampY(ev.getY());
			flags = 16;
			state = 0;
			break;
		case MotionEvent.ACTION_UP:
			id = ev.getPointerId(0);
			if (id >= pointerIds.length)
				return;
			time = getMotionTimestamp(ev);
			ctrl = getDeviceController(ev);
			rawId = pointerIds[id];
			x = clampX(ev.getX());
			y = clampY(ev.getY());
			flags = 32;
			state = 2;
			break;
		case MotionEvent.ACTION_CANCEL: {
			// Cancel is queued for every pointer in the event, each with its own flag and
			// state, and then returns.
			int n = ev.getPointerCount();
			time = getMotionTimestamp(ev);
			ctrl = getDeviceController(ev);
			for (int i = 0; i < n; i++) {
				id = ev.getPointerId(i);
				if (id >= pointerIds.length)
					continue;
				rawId = pointerIds[id];
				x = clampX(ev.getX(i));
				y = clampY(ev.getY(i));
				queueTouch(1024, time, 2, ctrl, rawId, x, y,
						0);
			}
			return;
		}
		default:
			return;
		}
		// Only the four down and up branches reach this line. Down uses flags 16 with state 0, and
		// up uses flags 32 with state 2.
		queueTouch(flags, time, state, ctrl, rawId, x, y, 1);
	}

	/**
	 * Several keys share a code. For example, BACK and BUTTON_B both give 65541, DPAD_CENTER and
	 * BUTTON_A both give 65540, and 272 and 274 match FAST_FORWARD.
	 */
	public int mapKeyCode2(int code) {
		switch (code) {
		case KeyEvent.KEYCODE_BACK:
			return 65541;
		case KeyEvent.KEYCODE_SPACE:
			return 32;
		case KeyEvent.KEYCODE_DEL:
			return 8;
		case KeyEvent.KEYCODE_MEDIA_REWIND:
		case 227:
			return 65548;
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
		case 228:
			return 65549;
		case KeyEvent.KEYCODE_STAR:
			return 42;
		case KeyEvent.KEYCODE_POUND:
			return 35;
		case KeyEvent.KEYCODE_DPAD_UP:
			return 65536;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 65537;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 65538;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 65539;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return 65540;
		case KeyEvent.KEYCODE_VOLUME_UP:
			return -2147483642;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return -2147483643;
		case KeyEvent.KEYCODE_ALT_LEFT:
		case KeyEvent.KEYCODE_ALT_RIGHT:
			return -2147483644;
		case KeyEvent.KEYCODE_SHIFT_LEFT:
		case KeyEvent.KEYCODE_SHIFT_RIGHT:
			return -2147483645;
		case KeyEvent.KEYCODE_BUTTON_A:
			return 65540;
		case KeyEvent.KEYCODE_BUTTON_B:
			return 65541;
		case KeyEvent.KEYCODE_BUTTON_C:
			return 65547;
		case KeyEvent.KEYCODE_BUTTON_X:
			return 65542;
		case KeyEvent.KEYCODE_BUTTON_Y:
			return 65543;
		case KeyEvent.KEYCODE_BUTTON_Z:
			return 65544;
		case KeyEvent.KEYCODE_BUTTON_L1:
			return 65548;
		case KeyEvent.KEYCODE_BUTTON_R1:
			return 65549;
		case KeyEvent.KEYCODE_BUTTON_L2:
			return 65550;
		case KeyEvent.KEYCODE_BUTTON_R2:
			return 65551;
		case 272:
		case 274:
			return 65549;
		case 273:
		case 275:
			return 65548;
		}
		// digit keys map to '0'..'9', letter keys to 'A'..'Z'
		if (code >= 7 && code <= 16)
			return code - 7 + 48;
		// Example: code 10 gives 10 - 7 + 48 = 51, which is '3', and code 31 gives 31 - 29 + 65 =
		// 67, which is 'C'.
		if (code >= 29 && code <= 54)
			return code - 29 + 65;
		return Integer.MIN_VALUE;
	}

	public int mapKey(int code) {
		return mapKeyCode2(code);
	}

	protected final Activity requireActivity() {
		return (Activity) getHost();
	}

	@Override
	protected FrameTimer createTimer() {
		return new ActivityFrameTimer(this, requireActivity());
	}

	/**
	 * All three timestamp getters ignore the event and return the inherited lastUpdate, so queued
	 * input carries that time and not the event's own time.
	 */
	public final long getSensorTimestamp(SensorEvent ev) {
		return lastUpdate;
	}

	public final long getKeyTimestamp(KeyEvent ev) {
		return lastUpdate;
	}

	public final long getMotionTimestamp(MotionEvent ev) {
		return lastUpdate;
	}

	public boolean handleKeyEvent(int keyCode,
			KeyEvent ev) {
		int code;
		int ch;
		// Key code 4 is KEYCODE_BACK. It is queued as 65541 with no character and skips the
		// character check.
		if (keyCode == 4) {
			code = 65541;
			ch = Integer.MIN_VALUE;
		} else {
			code = mapKey(keyCode);
			if (ev.getUnicodeChar() == 0) {
				ch = Integer.MIN_VALUE;
			} else {
				// The character uses the event's own modifiers.
				ch = charMap.get(keyCode, ev.getMetaState());
				// If the key has a character that differs from its mapped code, only the character
				// is kept. For example, KEYCODE_A maps to 65. Unshifted it yields 'a' (97), so
				// only the character is queued; with shift it yields 65, so both are queued.
				if (ch != code)
					code = Integer.MIN_VALUE;
			}
		}

		if (code == Integer.MIN_VALUE
				&& ch == Integer.MIN_VALUE)
			return false;

		// Type 1 carries the mapped code and type 4 the character, so one event can queue both.
		if (code != Integer.MIN_VALUE)
			queueKey(1, getKeyTimestamp(ev), 0,
					getDeviceController(ev), code);

		if (ch != Integer.MIN_VALUE)
			queueKey(4, getKeyTimestamp(ev), 0,
					getDeviceController(ev), ch);

		return true;
	}

	public boolean handleKeyUp(int keyCode,
			KeyEvent ev) {
		// Key up queues type 2 with the mapped code only and no character. BACK goes through
		// mapKey here and also gives 65541.
		int code = mapKey(keyCode);
		if (code == Integer.MIN_VALUE) {
			return false;
		} else {
			queueKey(2, getKeyTimestamp(ev), 0,
					getDeviceController(ev), code);
			return true;
		}
	}

	@Override
	protected void setDefaults(PropertyBag pb) {
		super.setDefaults(pb);
		pb.setBoolean("POINTER_DEVICE_ENABLED", true);
		pb.setInt("NUM_POINTERS_MAX", 12);
		// KEYBOARD_DEVICE_ENABLED is set only on devices that report this system feature;
		// elsewhere it keeps whatever the base defaults set.
		if (requireActivity().getPackageManager()
				.hasSystemFeature(
						"org.chromium.arc.device_management"))
			pb.setBoolean("KEYBOARD_DEVICE_ENABLED", true);
	}
}
