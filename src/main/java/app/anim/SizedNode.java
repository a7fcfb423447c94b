package app.anim;

import app.layout.ChannelNode;
import app.layout.RenderHost;

/**
 * Every subclass starts with setAt(2, 4) applied here. Its own flags are added afterwards.
 */
public abstract class SizedNode extends ChannelNode {
    public SizedNode(RenderHost host, int width, int height, int options) {
        super(host, width, height, options);
        setAt(2, 4);
    }

}
