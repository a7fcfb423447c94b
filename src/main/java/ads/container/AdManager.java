package ads.container;

import android.view.View;

/**
 * The container that holds the native ad views (banners) above the game's view.
 */
public interface AdManager {

	boolean hasView(View view);

	/** Shows the view above the game; the view's layout params place it. */
	void addView(View view);

	void removeView(View view);
}
