/*
 * Draw-primitive controller that adds nothing; both constructors pass straight to
 * DrawPrimitiveController.
 */
package buffers;

import app.element.DrawPrimitiveController;
import app.element.RenderContext;

public class BufferedDrawController extends DrawPrimitiveController {

	protected BufferedDrawController(BufferedDrawController source) {
		super(source);
	}

	protected BufferedDrawController(RenderContext engine) {
		super(engine);
	}
}
