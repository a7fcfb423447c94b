package connection;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleCallback;

/**
 * Holds lifecycle callbacks by key and gives access to the host activity.
 */
public interface LifecycleFragmentHost {

	/**
	 * Starts an activity from the host and delivers its result under the given request code.
	 */
	void startActivityForResult(Intent zIntent, int REQUEST_CODE);

	Activity getActivity();

	<T extends LifecycleCallback> T getCallback(String key, Class<T> clazz);

	void addCallback(String key, LifecycleCallback mLifecycleCallback);

}
