/*
 * Abstract base that only passes its AppEngine on to ObjectFactory's constructor.
 */
package ads.view;

import ads.config.AppEngine;
import ads.sort.ObjectFactory;

public abstract class Container extends ObjectFactory
{
	public Container(AppEngine env)
	{
		super(env);
	}
}
