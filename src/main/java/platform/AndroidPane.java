package platform;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import ads.container.AdManager;

import app.layout.Component;
import app.layout.Host;
import app.layout.Pane;

import surface.ViewHolder;

/**
 * The Activity's content: a FrameLayout that holds the view of the bound host's renderer and,
 * above it, the native ad views. Its size is the screen's density in dots per inch (the average
 * of the horizontal and vertical densities).
 */
public class AndroidPane extends Pane implements AdManager {

	private final FrameLayout root;

	/** The renderer's view now in the layout, or null. */
	private View gameView;

	public AndroidPane(Activity activity) {
		root = new FrameLayout(activity);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		setSize(metrics.xdpi, metrics.ydpi);
	}

	/** The view the Activity shows. */
	public final FrameLayout getRootView() {
		return root;
	}

	/** The game's view, under the ad views, or null before a host with a renderer is bound. */
	public final View getGameView() {
		return gameView;
	}

	/**
	 * Binds the host and puts its renderer's view in the layout, in place of the previous one.
	 */
	@Override
	public void setHost(Host host) {
		super.setHost(host);
		View view = viewOf(rendererOf(host));
		if (view != gameView) {
			if (gameView != null) {
				root.removeView(gameView);
			}
			if (view != null) {
				ViewParent parent = view.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(view);
				}
				root.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				view.requestFocus();
			}
			gameView = view;
		}
	}

	/** The view of a renderer's first view holder. */
	private static View viewOf(Component renderer) {
		Object holder = renderer == null ? null : renderer.getValue(0);
		return holder instanceof ViewHolder ? ((ViewHolder) holder).getView() : null;
	}

	/** Shown, the pane attaches its host's renderer (Component.onAttach); hidden, it detaches it. */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			show();
		} else {
			hide();
		}
	}

	@Override
	public boolean hasView(View view) {
		return view.getParent() == root;
	}

	@Override
	public void addView(View view) {
		root.addView(view);
	}

	@Override
	public void removeView(View view) {
		root.removeView(view);
	}
}
