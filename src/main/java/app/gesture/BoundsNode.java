package app.gesture;

import com.nornetor.jmes.math.vec.VecF3D;

import ads.sort.FilteredSink;
import app.geom3d.Ray3D;
import app.scene5.SceneLayerBase;
import game.render.RenderUtil;

/**
 * BoundsNode — scene node that is hit by every pick ray through it, as its bounds, instead of
 * passing the ray on to its wrapped node.
 */
public class BoundsNode extends SceneNode {
	public BoundsNode(SceneLayerBase parent, int maxCount) {
		super(parent, maxCount);
		// With this flag cleared, setRenderTransform copies the appearance it is given.
		clear(
				16777216);
	}

	public BoundsNode(BoundsNode other) {
		super(other);
	}

	/**
	 * Adds this node itself to the pick sink.
	 *
	 * @param op  current ray state
	 * @param pfd pick factor distance
	 * @param ph  the pick sink
	 */
	@Override
	public void renderSelf(Ray3D op, float pfd, FilteredSink ph) {
		// Only this node is added, at the given distance; the wrapped node's renderSelf is not
		// called.
		RenderUtil.drawEffect(this, VecF3D.UNIT_Z, pfd, ph, 0);
	}

	@Override
	public Object copy() {
		return new BoundsNode(this);
	}
}
