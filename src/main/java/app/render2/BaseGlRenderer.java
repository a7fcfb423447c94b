/*
 * Abstract GL renderer that builds its root and resources through an ExtendedObjectFactory and
 * clears the color and depth buffers each time a frame binds. It adds resource channel 1, where
 * reads generate buffer names and writes delete them, and passes every other channel to
 * TexturedRenderer.
 */
package app.render2;

import ads.config.AppEngine;
import app.element.Renderer3D;
import app.layout.ColorUtil;
import app.layout.Graphics;
import app.layout.Renderable;

public abstract class BaseGlRenderer extends TexturedRenderer {

	private final float[] projectionMatrix = new float[16];
	private final short[] quadIndices = { 0, 1, 2, 0, 2, 3 };
	private final float[] clearColor = { 0.2f, 0.70980394f, 0.8980392f, 1.0f };

	public BaseGlRenderer(AppEngine engine, int[] representations, int[] formats) {
		super(engine, engine.getResourceManager().getLoader(), new ExtendedObjectFactory(engine),
				representations, formats);
	}

	/** Each frame starts on cleared color and depth buffers, the color being clearColor. */
	@Override
	protected void onBind(Renderable handle, Graphics root) {
		((Renderer3D) root).clear(ColorUtil.packFloats(2, clearColor, 0), 3);
		super.onBind(handle, root);
	}

	@Override
	public void write(int resourceType, int[] resources, int start, int length) {
		switch (resourceType) {
		// buffer objects
		case 1:
			// Deletes the length names stored from resources[start] onward.
			gl.deleteBuffers(length, resources, start);
			return;

		default:
			super.write(resourceType, resources, start, length);
		}
	}

	
	@Override
	public void read(int resourceType, int[] results, int start, int length) {
		switch (resourceType) {
		case 1:
			// Fills results[start] to results[start + length - 1] with new buffer names. Channel 0
			// and the others go to the superclass.
			this.gl.genBuffers(length, results, start);
			return;

		default:
			super.read(resourceType, results, start, length);
		}
	}
}
