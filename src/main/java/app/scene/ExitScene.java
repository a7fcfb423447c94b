/*
 * Exit confirmation in a directional list: buildItems makes the list content from one frame
 * element of the scene context, and onConfirm asks the scene settings to push the loading scene.
 */
package app.scene;

import ads.loader.ItemRef;
import ads.loader.UiScene;
import app.format.FormatPart;

/** Exit confirmation scene; confirming hands over to the host. */
public class ExitScene extends DirectionalListScene {
	public ExitScene( MenuScreen base, int id, int effectId, ItemRef params) {
		super( base, id, effectId, params);
		setSceneName( "SceneAppExit");
	}

	@Override protected FormatPart buildItems() {
		UiScene ads = getSceneContext();
		FormatPart iterator = ads.createFrameElement( 2019651696);
		return iterator;
	}

	@Override protected void onConfirm() {
		getSceneSettings().pushLoadingScene();
	}
}
