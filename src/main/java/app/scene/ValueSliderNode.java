package app.scene;

import ads.config.UserPreferences;
import ads.loader.ItemData;
import app.math.MathUtil;

/**
Slider whose position is written to one or more preference keys.
*/
public class ValueSliderNode extends SceneBase {
	private final UserPreferences settings;
	private final String[] keys;
    private final int minValue;
    private final int maxValue;

	public ValueSliderNode( MenuScreen base, int scope, int id, ItemData indexedExtra, UserPreferences preferences, String[] info) {
        super( base, scope, id, indexedExtra);
		settings = preferences;
		keys = info;
		minValue = preferences.getSettingStep( getKey());
		maxValue = preferences.getSettingMax( getKey());
	}
	// The first key holds the current value.
	private String getKey() {
		return keys[0];
	}

	@Override public void setValue( int layer) {
		super.setValue(layer);
		float fraction = getFraction( layer);
		// The position maps linearly to a value, and every key gets the same value.
		int index = MathUtil.lerpInt( minValue, maxValue, fraction);
		for (int keyIndex = 0; keyIndex<keys.length; keyIndex++) {
			settings.setSetting( keys[keyIndex], index);
		}
	}

	// Sync the slider with the stored setting.
	@Override protected void onModeChanged(int oldMode, int mode) {
		super.onModeChanged(oldMode, mode);
		// Runs only on the first mode change. super.setValue moves the slider without writing
		// preferences back.
		if (oldMode == -1) {
			int orig = settings.getInt( getKey());
			int allowed = getCount();
			int layer = 0;
			if (allowed != 1) {
				if (allowed == 2) {
					// A two-position slider is off only for a stored 0.
					layer = orig == 0 ? 0 : 1;
				} else {
					// Integer scaling with rounding down. Min 0, max 100, 5 positions and stored
					// 60 give 60*4/100 = 2. maxValue must differ from minValue.
					layer = (orig - minValue) * (allowed-1) / (maxValue-minValue);
				}
			}
			super.setValue( layer);
		}
	}
}
