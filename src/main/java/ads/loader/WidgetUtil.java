package ads.loader;

import app.scene5.SceneNode;

/**
 * Utility functions related to UI widgets.
 */
public abstract class WidgetUtil {
	
	/** @return the nearest ancestor of type GameScene (not necessarily immediate), or null if there is none. */
	public static GameScene nextWidget(SceneNode element) {
		// Starts at the parent, so the element itself is never returned even if it is a GameScene.
		do {
			element = element.getParent();
		} 
		while (element != null && !(element instanceof GameScene));
		return (GameScene)element;
	}
	
	/** @return the outermost ancestor of type GameScene, or null if there is none. */
	public static GameScene lastWidget(SceneNode element) {
		GameScene removable = null;
		// Climbs from each found ancestor to the next one and keeps the last one found.
		for (GameScene mapView; (mapView = nextWidget(element)) != null; element = mapView) {
			removable = mapView;
		}
		return removable;
	}
	
	/** Convert radians to degrees; results very close to 0 become 0. */
	public static float toDegrees(float angle) {
		// 57.295776 is 180 / pi.
		angle *= 57.295776f;
		if (Math.abs(angle) < 1.00e-5f)
			angle = 0;
		return angle;
	}
	
	public static boolean isFocusable(int widgetType) {
		switch (widgetType) {
		case 5:
		case 9:
		case 6:
		case 7:
		case 10:
		case 11:
			return false;
		default:
			return true;
		}
	}
}
