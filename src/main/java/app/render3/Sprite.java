package app.render3;

import app.element.ChildProvider;
import app.element.ElementNode;
import app.element.RenderContext;
import app.element.Renderer3D;
import app.layout.ChannelNode;
import app.layout.Graphics;
import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import app.transform.DefaultStyle;
import app.transform.Transform;

import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.item.RasterRenderer;

/**
 * Implementation of 3D image rendering.
 *
 */
public class Sprite extends QuadSprite implements ChildProvider
{
	/**
	 * mirrorFlags describes the state of horizontal/vertical mirroring for
	 * this sprite.
	 */
	public Sprite(RenderContext owner, int w, int h, int mirrorFlags)
	{
		// The buffer flags start from 16 and always include bit 2, because flipVertices is passed
		// as true.
		super(owner, w, h, mirrorFlags);
		mesh = owner
				.createBuffer(1, RenderFlags.buildFlagsOffset(mirrorFlags, true));
		mesh.setStoreItem(owner.createMatrixAttribute(mirrorFlags));
		setAt(3, 11);
	}

	public Sprite(Sprite t)
	{
		super(t);
		// The copy gets its own QuadBuffer object, so destroying one sprite does not destroy the
		// other's mesh object.
		mesh = (QuadBuffer) t.mesh.copy();
	}

	/**
	 * Prepares the vertex buffers of the specified children for batched
	 * rendering.
	 */
	@Override
	public void onChildrenChanged(SceneNode[] children)
	{
		// An array cast checks the runtime array type: a SceneNode[] holding only ChannelNodes
		// still throws ClassCastException.
		RenderFlags.prepareBatch((ChannelNode[]) children);
	}

	/**
	 * Overriden to mark the sprite 'dirty' when its image is changed.
	 *
	 * @param image
	 *            the new image for this sprite.
	 */
	@Override
	protected void setImage(RasterImage image)
	{
		super.setImage(image);
		setAt(3, 2);
	}

	/**
	 * Overriden to notify the vertex buffer of this sprite's new
	 * 'scene activity' state.
	 *
	 * @param scene
	 *            the new scene of this sprite.
	 */
	@Override
	public void setSceneRecursive(SceneEntity scene)
	{
		super.setSceneRecursive(scene);
		// The buffer is visible only while the sprite is in a scene and flag 1024 is set.
		mesh.updateVisibility(scene != null && containsAny(1024));
	}

	/**
	 * Overriden to destroy the VertexBuffer along with this sprite.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mesh.destroy();
	}

	/**
	 * Overriden to notify the vertex buffer of this sprite's new 'enabled'
	 * state.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Unlike setSceneRecursive, this passes enabled alone, without checking the scene or flag
		// 1024.
		mesh.updateVisibility(enabled);
	}

	/**
	 * Overriden to report the child node to the scene graph.
	 */
	@Override
	public final ElementNode getChild()
	{
		return mesh;
	}

	/**
	 * Renders this object to the specified Graphics object.
	 */
	@Override
	public void paint(Graphics g, Transform t, int mirrorFlags)
	{
		Renderer3D r = (Renderer3D) g;

		if(containsAnyAt(3, 2))
		{
			clearAt(3, 2);

			// Reroute vertex callback
			RasterRenderer original = r.getCamera();
			r.setCamera(mesh);
			mesh.clearBuffers();

			// Drawn with the identity transform and flags 0xff, so the buffer holds untransformed
			// quads; t is applied only when the mesh is rendered.
			super.paint(r, DefaultStyle.IDENTITY, 0xff);

			r.setCamera(original);

			// mirrorY runs only while bit (4, 4) is clear and flips the vertices over the sprite
			// height.
			if(!containsAnyAt(4, 4))
			{
				mesh.mirrorY(getBoundsNode().getSizeY());
			}
		}

		r.setColorAlpha(getCombinedColor(), mirrorFlags);
		mesh.render(r, t, mirrorFlags);
	}

	/**
	 * Returns true only if the superclass accepts the specified sprite and its
	 * vertex buffer is equivalent to this one's.
	 */
	@Override
	public boolean acceptsChild(SceneNode node)
	{
		if(!super.acceptsChild(node))
			return false;

		// This cast succeeds only if super.acceptsChild returned true just for Sprite nodes; any
		// other type throws ClassCastException.
		Sprite t = (Sprite) node;

		if(!mesh.equalsShape(t.mesh))
			return false;

		return true;
	}

	/**
	 * Determines whether the specified node can be added to node as a child of
	 * this object.
	 */
	@Override
	public boolean canAddChild(SceneNode node)
	{
		if(!super.canAddChild(node))
			return false;

		// A node that is not a ChildProvider is refused, as is one whose child is not equivalent
		// to this sprite's.
		if(node instanceof ChildProvider)
		{
			if(!ElementNode.areEquivalent(this, (ChildProvider) node))
				return false;
		} else
			return false;

		return true;
	}

	/**
	 * Returns a deep copy of this object.
	 */
	@Override
	public Object copy()
	{
		return new Sprite(this);
	}

	private final QuadBuffer mesh;
}
