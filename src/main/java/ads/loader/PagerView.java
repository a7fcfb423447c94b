/*
 * Pager whose host is entry 0 of the UI scene.
 */
package ads.loader;

public abstract class PagerView extends PagerBase {
	public PagerView(UiScene uiScene, int left, int top) {
		super(uiScene, left, top);
		this.attach(uiScene.getEntry(0));
	}
}
