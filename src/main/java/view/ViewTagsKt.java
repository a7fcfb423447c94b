/*
 * Stores a Layoutable on a view under the ViewTagIds.viewTag key.
 */
package view;

import android.view.View;

public final class ViewTagsKt {

    public static final void setViewTag(View view, Layoutable layoutable) {
        view.setTag(ViewTagIds.viewTag, layoutable);
    }
}
