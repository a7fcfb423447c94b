package surface;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import ads.sort.Disposable;

/**
 * Holds one view of a draw group. Destroying the holder takes the view off the screen and drops
 * it.
 */
public class ViewHolder implements Disposable {

	private View view;

	public ViewHolder(View view) {
		this.view = view;
	}

	/** The held view, or null once the holder is destroyed. */
	public final View getView() {
		return view;
	}

	@Override
	public void destroy() {
		View held = view;
		if (held != null) {
			ViewParent parent = held.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(held);
			}
			view = null;
		}
	}
}
