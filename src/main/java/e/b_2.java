package e;

import android.content.Context;
import android.content.Intent;

import bb.e_2;
import bb.g_2;

import eb.d_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import qa.l_2;
import qa.p_2;

import ra.w_2;

/**
 * A contract to request the permission(s) to be granted by the user
 * for your app.
 *
 * The result is represented as a `Map&lt;String, Boolean&gt;`, where the keys are the
 * permissions and the values are indicators of if the permission is granted or not.
 */
public final class b_2 extends e.a_2<String[], Map<String, Boolean>> {

	@Override
	public Intent a(Context context, String[] input) {
		g_2.e(context, "context");
		g_2.e(input, "input");
		return b_2.a.a(input);
	}

	@Override
	public e.a_2.a_3<Map<String, Boolean>> b(Context context, String[] input) {
		g_2.e(context, "context");
		g_2.e(input, "input");
		// Empty input gets an empty map at once, so nothing has to be requested.
		if (input.length == 0) {
			return new e.a_2.a_3<>(w_2.d());
		}

		// A result is available without asking only when every permission is already granted
		boolean allGranted = true;
		for (String permission : input) {
			// A check result other than 0 means at least one permission is not granted; the loop
			// stops at the first one.
			if (androidx.core.content.a_2.a(context, permission) != 0) {
				allGranted = false;
				break;
			}
		}

		e.a_2.a_3 result;
		if (allGranted) {
			int capacity = d_2.a(w_2.a(input.length), 16);
			Map grantState = new LinkedHashMap<>(capacity);
			for (int i = 0; i < input.length; i++) {
				l_2 pair = p_2.a(input[i], Boolean.TRUE);
				grantState.put(pair.c(), pair.d());
			}
			result = new e.a_2.a_3<>(grantState);
		} else {
			// Null is returned whenever any permission is still not granted.
			result = null;
		}
		return result;
	}

	@Override
	public Map<String, Boolean> c(int resultCode, Intent intent) {
		// -1 is Activity.RESULT_OK; any other code, such as a cancelled request, yields an empty
		// map.
		if (resultCode != -1) {
			return w_2.d();
		} else if (intent == null) {
			return w_2.d();
		} else {
			String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
			int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
			// If either array is absent, an empty map is returned rather than a partial one.
			if (grantResults != null && permissions != null) {
				Collection grantStates = new ArrayList<>(grantResults.length);

				for (int grantResult : grantResults) {
					// A grant result of 0 counts as granted; any other value counts as denied.
					grantStates.add(grantResult == 0);
				}

				// Permissions and grant states are paired by position.
				return w_2.g((Iterable) ra.g_2.m((Iterable) ra.a_2.d(permissions), grantStates));
			} else {
				return w_2.d();
			}
		}
	}


	public static final class a_2 {
		private a_2() {}

		public a_2(e_2 marker) {
			this();
		}

		public final Intent a(String[] input) {
			g_2.e(input, "input");
			// The action and extra keys must match those read back in c.
			Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS"))
				.putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
			g_2.d(intent, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
			return intent;
		}
	}

	public static final a_2 a = new a_2(null);
}
