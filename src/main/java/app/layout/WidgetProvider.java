/*
 * Lets an implementing object hand out its AbstractWidget.
 */
package app.layout;

public interface WidgetProvider {

	AbstractWidget getWidget();
}
