/*
 * Static helpers that fetch a ColorStateList or a Drawable for a resource id by passing the
 * context and id unchanged to androidx helpers.
 */
package resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.d2_2;

@SuppressLint("RestrictedAPI") public final class ResourceHelper {
	public static ColorStateList getColorStateList(Context ctx, int id) {
		return androidx.core.content.a_2.d(ctx, id);
	}

	public static Drawable getDrawable(Context ctx, int id) {
		return d2_2.h().j(ctx, id);
	}
}
