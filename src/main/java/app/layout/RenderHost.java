package app.layout;

import ads.config.AppEngine;
import app.resource.QueuedResourceLoader;
import app.resource.ResourceCallback;

/**
 * Rendering host that keeps a reference to its render delegate.
 */
abstract public class RenderHost extends QueuedResourceLoader implements ResourceCallback {

	/**
	 * Set by RenderDelegate.attachHost. It is null until a delegate attaches.
	 */
	protected RenderDelegate delegate;
	
	public RenderHost(AppEngine engine) {
		
		// Passes null as the loader's second argument.
		super(engine, null);
	}
	
	/**
	 * Returns active delegate.
	 */
	final public RenderDelegate getDelegate() {
		
		return delegate;
	}
	
	protected void setDelegate(RenderDelegate delegate) {
	
		this.delegate = delegate;
	}
}
