/*
 * Scene node that paints a color through a Renderer3D. When it owns a child sprite, it sizes that
 * sprite to the viewport and paints it as well. fill handles agent action 20 only when the
 * superclass declines it, setting the child's frame. Copies clone the child but share the image.
 */
package scene.geom;

import ads.item.RasterImage;
import ads.render.FlagUtils;
import ads.sort.CloneUtil;
import app.element.RenderContext;
import app.element.Renderer3D;
import app.element.SpriteNode;
import app.layout.ChannelNode;
import app.layout.Graphics;
import app.layout.PaintCallback;
import app.math.MathUtil;
import app.refs.ReferenceSink;
import app.transform.Transform;

public class GroupNode extends ChannelNode implements PaintCallback, ReferenceSink {
	private byte listenerCount;
	private int flags,anchorX=0,anchorY=0;
	private RasterImage appearance2;
	private SpriteNode child;
	protected GroupNode(GroupNode src) {
		super(src);
		listenerCount = src.listenerCount;
		flags=src.flags;
		appearance2=src.appearance2;
		anchorX=src.anchorX;
		anchorY=src.anchorY;
		child=(SpriteNode)CloneUtil.cloneItem(src.child);
	}
	public GroupNode(RenderContext res) {
		super(res, 413, 0, 0);
	}
	@Override
	public boolean fill(int agentId, float[] args) {
		boolean done = super.fill(agentId, args);
		// action 20 sets the child's region; a given size is clamped to the image size
		if(!done && agentId==20){
			// For example, w=500 on a 256-wide image gives 256 and w=-3 gives 0; with only two
			// arguments the full image size is used.
			int x=(int)args[0], y=(int)args[1];
			int width=appearance2.getWidth();
			int height=appearance2.getHeight();
			if(args.length==4){
				int w=(int)args[2];
				int h=(int)args[3];
				width=MathUtil.clampInt(w,0,width);
				height=MathUtil.clampInt(h,0,height);
			}
			setRegion(x,y,width,height);
			done=true;
		}
		return done;
	}
	@Override
	public final void attach(Object el) {
		// attach lowers the counter and detach raises it.
		listenerCount--;
	}
	@Override
	public void paint(Graphics buffer, Transform xf, int frameId) {
		Renderer3D b=(Renderer3D)buffer;
		final SpriteNode part=child;
		int f=flags;
		if(part==null && isEnabled()){f|=1;}
		b.applyColor(getCombinedColor(), f);
		if(part!=null){
			// The child is resized to the current viewport on every paint, before it draws.
			part.setSize(b.getViewportWidth(), b.getViewportHeight());
			part.paint(b, xf, frameId);
		}
	}
	@Override
	public final void detach(Object el) {
		listenerCount++;
	}
	@Override
	public Object copy(){
		return new GroupNode(this);
	}
	public final boolean isEnabled(){
		return FlagUtils.containsAny(flags,1);
	}
	public void setRegion(int x,int y,int w,int h) {
		SpriteNode child=this.child;
		// Without a child the region request has no effect.
		if(child!=null){child.setFrame(x,y,w,h);}
	}
}
