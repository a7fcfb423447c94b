/*
 * A ResourceListener that is also told of a load observed for a bank and a screen.
 */
package app.resource;

import ads.config.AppScreen;

public interface LoadObserver extends ResourceListener
{
	void onLoadObserved(ResourceBank resourceBank, AppScreen screen);
}
