package app.layout;

import ads.config.AppEngine;
import ads.sort.Disposable;
import app.geom3d.Shape3D;
import app.input.InputManager;
import app.property.PropertyBag;

/**
 * Base for render delegates; owns the current handle and the root draw context of a host.
 */
abstract public class RenderDelegate implements Disposable {

	private boolean running;

	protected RenderHost host;
	
	protected final PropertyBag state = new PropertyBag(32);
	
	protected Component currentHandle;
	protected Graphics rootNode;

	protected final AppEngine context;

	protected RenderDelegate(AppEngine context, RenderHost host) {
		
		this.context = context;
		// initState runs before the host is attached, so overrides see a null host. Subclass field
		// initializers have not run yet either.
		initState(this.state);
		attachHost(host);
	}
	
	public void prepare(Renderable handle, InputManager manager, int flags) {
		
		currentHandle = createHandleFor(handle, manager, flags);
	}
	
	/**
	 * Renders the handle into the root context.
	 */
	protected void onBind(Renderable handle, Graphics root) {

		// Renders into the rootNode field, not into the root parameter.
		handle.render(this.rootNode);
	}
	
	/**
	 * Always invokes method to release resources.
	 */
	public void destroy() {
	
		releaseResources();
	}
	
	/**
	 * Dispatches the handle through the root context.
	 */
	public final void dispatch(Component rasterSurface, Object surfaceSize, Renderable handle) {

		onBeforeDispatch();
		
		// Needs rootNode, which exists only after start has been called once.
		rootNode.pushElement(rasterSurface, surfaceSize);
		onBind(handle, rootNode);

		// Pops the pushed element after each dispatch so elements do not pile up across calls. If
		// onBind throws, this and onAfterDispatch are skipped.
		rootNode.popElement();
		onAfterDispatch();
	}
	
	public final AppEngine getContext() {
		
		return context;
	}
	
	public final Component getHandle() {
		
		return currentHandle;
	}
	
	public final Graphics getRoot() {
		
		return rootNode;
	}
	
	public final RenderHost getHost() {
		
		return host;
	}
	
	final public PropertyBag getState() {
		
		return state;
	}
	
	protected void initState(PropertyBag storage) {
		
	}
	
	public final boolean isRunning() {
	
		return running;
	}
	
	/**
	 * Creates the root draw context through the host.
	 */
	protected Graphics createRoot() {
	
		// Needs a host. Object type 101 is the draw context.
		return (Graphics)host.newObject(101);
	}

	public Shape3D createHandle(int left, int right, int numObjects) {
	
		return null;
	}

	abstract protected Component createHandleFor(Renderable handle, InputManager manager, int flags);
	

	
	/**
	 * Override method to release resources.
	 */
	protected void releaseResources() {
		
		// Destroys the handle before the root. The fields are not cleared, so calling this again
		// destroys them again.
		Disposable handle = currentHandle;
		
		if (handle != null) {
		
			handle.destroy();
		}
		
		handle = this.rootNode;
		
		if (null != handle) {
		
			handle.destroy();
		}
	}
	
	protected void onStart() {
		
	}
	
	protected void onStop() {

	}
	
	public void onUpdate() {
	
	}
	
	protected void onAfterDispatch() {

	}
	
	protected void onBeforeDispatch() {

	}
	
	public void onTick() {

	}
	
	protected void attachHost(RenderHost target) {
	
		host = target;
		
		if (host != null) {
		
			host.setDelegate(this);
		}
	}
		
	public final void start() {
		
		// running is set before onStart runs.
		running = true;
		onStart();
		
		// The root is created on the first start. Later starts keep it and call set(16) on it.
		if (null == rootNode) {
			
			rootNode = createRoot();
		}
		else {

			rootNode.set(16);
		}	
	}
	
	public final void stop() {
		
		running = false;
		// Stopping does not release the root context.
		onStop();
	}
}
