/*
 * Base scene node for lists, always built with type 504 and a role index.
 */
package ads.loader;

import app.scene5.SceneNode;

public abstract class ListWidgetBase extends SceneNode
{

	protected ListWidgetBase(UiScene master, int roleIndex)
	{
		super(master, 504, roleIndex);
	}

}
