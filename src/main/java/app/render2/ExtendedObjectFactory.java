/*
 * Adds buffer types to the render object factory and replaces type 101 with a VBO-backed renderer;
 * codes it does not know fall through to the parent.
 */
package app.render2;

import ads.config.AppEngine;
import ads.sort.ObjectFactory;
import buffers.ManagedBufferArray;
import buffers.VertexBuffer;

public class ExtendedObjectFactory extends RenderObjectFactory {
    protected ExtendedObjectFactory(AppEngine s) {
        super(s);
    }

    @Override
    protected Object createObject(int type, int dest, Object data) {
        switch(type) {
            // The first int read from data is passed to the new array.
            case 406: return new ManagedBufferArray(this, ObjectFactory.readIntAt(data,0,0));
            case 407: return new VertexBuffer(this);
            case 101: return new VboRenderer((BaseGlRenderer)getDelegate());
            default: return super.createObject(type, dest, data);
        }
    }
}
