package layout;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.scene5.SceneNode;

import app.transform.Transform;

/**
 * Membuat layout param FrameLayout yang menempel di kiri-atas, dengan margin
 * diambil dari sumbu 0 dan 1 transform lokal node.
 */

public class LayoutParamsFactory {

	public static ViewGroup.LayoutParams createLayoutParams(SceneNode node) {
		Transform transform = node.getLocalTransform();
		FrameLayout.LayoutParams params =
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
		// With left-top gravity both margins offset from the frame's top-left corner.
		params.gravity = Gravity.LEFT|Gravity.TOP;
		// The cast truncates toward zero, so axis 12.9 gives a 12-pixel margin and -0.5 gives 0.
		params.leftMargin = (int)transform.getAxis(0);
		params.topMargin = (int)transform.getAxis(1);
		return params;
	}

}
