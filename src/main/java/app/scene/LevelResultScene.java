package app.scene;

import ads.loader.ItemData;
import ads.util.ObjectBlockList;
import app.scene5.SceneNode;

/** Passes a level result to its host list scene. */

public class LevelResultScene extends SceneBase {
/** Create a new scene for this layer.*/
	public LevelResultScene( MenuScreen base,  int effectId, int spotCount, ItemData setInfo) {
		super( base, effectId, spotCount, setInfo);
	}

	public final void setResultLevel( ObjectBlockList data) {
		SceneNode layout = getRootNode();
		// Only a BaseListScene host receives the data. Any other or null host drops it.
		if (layout instanceof BaseListScene) {
			((BaseListScene) layout).handleEvent( data);
		}
	}
}
