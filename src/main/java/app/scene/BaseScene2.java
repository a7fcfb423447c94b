/*
 * Abstract scene type that adds nothing to WidgetUtil.
 */
package app.scene;

import ads.loader.WidgetUtil;

public abstract class BaseScene2 extends WidgetUtil {
}
