package e;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import bb.e_2;
import bb.g_2;

/**
 * A contract to start an activity for a result via given [Intent].
 *
 * The result of this contract does not contain any
 * logic, it only passes the [ActivityResult] from the intent result.
 */

public final class c_2 extends e.a_2<Intent, ActivityResult> {
	@Override
	public Intent a(Context context, Intent input) {
		g_2.e(context, "context");
		g_2.e(input, "input");
		// The given intent is launched unchanged; the context is only null-checked.
		return input;
	}

	@Override
	public ActivityResult c(int resultCode, Intent intent) {
		// Every result code, including cancellation, is passed through with its intent, which may
		// be null.
		return new ActivityResult(resultCode, intent);
	}

	public static final class a_2 {
		private a_2() {}

		public a_2(e_2 marker) {
			this();
		}
	}

	public static final a_2 a = new a_2(null);
}
