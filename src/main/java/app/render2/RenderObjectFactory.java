/*
 * Maps numeric type codes to render2 objects and passes itself as each state's context; codes it
 * does not handle go to ResourceFactory.
 */
package app.render2;

import ads.config.AppEngine;
import buffers.ResourceFactory;

public class RenderObjectFactory extends ResourceFactory {
    protected RenderObjectFactory(AppEngine s) {
        super(s);
    }

    @Override
    protected Object createObject(int type, int dest, Object data) {
            switch (type) {
                // getDelegate must return a TexturedRenderer here; ExtendedObjectFactory replaces
                // this case with a VboRenderer.
                case 101: return new GlRenderer((TexturedRenderer)getDelegate());
                case 403: return new GlState(this);
                case 404: return new TextureGenState(this);
                case 408: return new FogState(this);
                case 409: return new DepthBlendState(this);
                case 410: return new CullState(this);
                case 411: return new VertexColorState(this);
                case 412: return new SceneState(this);
                default: return super.createObject(type, dest, data);
            }
    }
}
