/*
 * Text scene that, when an analytics session exists and is in debug mode, appends one more table
 * string to its text after a blank line.
 */
package app.scene;

import ads.loader.ItemRef;
import app.analytics2.AnalyticsSession;

public class EulaScene extends TitledTextScene {
	@Override
	protected String getText() {
		String text = super.getText();
		AnalyticsSession analytics = getSceneSession().getAnalytics();
		return analytics != null && analytics.isDebugMode() ? text + "\n\n" + getSceneContext().getStringTable().getString(1634623852) : text;
	}

	public EulaScene(MenuScreen context, int i, int i2, ItemRef itemRef) {
		super(context, i, i2, itemRef);
		setSceneName("SceneEULA");
	}
}
