package display;

import android.content.pm.ActivityInfo;

/**
 * Maps the Activity's declared screen orientation onto the engine's orientation codes:
 * 0 landscape, 1 portrait, 2 any other (the surface then takes every size).
 */
public final class OrientationMapper {

	private OrientationMapper() {
	}

	public static int map(int screenOrientation) {
		switch (screenOrientation) {
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
			return 0;
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
			return 1;
		default:
			return 2;
		}
	}
}
