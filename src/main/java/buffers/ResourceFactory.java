/*
 * SceneEngine factory that builds this package's render objects for six type codes, including
 * IndexHolder, SharedArrays and BufferedDrawController, and sends every other code to the base
 * class. For SharedArrays, the argument is the int that readIntAt reads from data, not size.
 */
package buffers;

import ads.config.AppEngine;
import ads.sort.ObjectFactory;
import app.scene7.SceneEngine;
import app.scene7.SceneMerger;

public abstract class ResourceFactory extends SceneEngine {

	protected ResourceFactory(AppEngine caller) {
		super(caller);
	}

	@Override
	protected Object createObject(int type, int size, Object data) {
		Object result;
		switch (type) {
		case 415:
			result = new IndexHolder(this);
			break;
		case 421:
			result = new SceneMerger(this);
			break;
		case 422:
			result = new BufferBackedArray(this, size);
			break;
		case 407:
			result = new BufferedDrawController(this);
			break;
		case 405:
			result = new StridedBufferArray(this, size);
			break;
		case 406:
			result = new SharedArrays(this,
					ObjectFactory.readIntAt(data, 0, 0));
			break;
		default:
			result = super.createObject(type, size, data);
			break;
		}
		return result;
	}
}
