/*
 * Text label whose glyphs are drawn once into a QuadBuffer mesh and then replayed from it. paint
 * reroutes the renderer's camera into the mesh while the superclass draws, but only when word 3
 * flag 2 is set (by layoutText or the constructor) or the font texture changed; other frames just
 * render the mesh. attach and allocateChars size the mesh to character capacity times glyph count,
 * and scene, enabled and destroy calls are passed on to the mesh.
 */
package app.render3;

import app.element.ChildProvider;
import app.element.ElementNode;
import app.element.RenderContext;
import app.element.Renderer3D;
import app.geom3d.BoundingBox;
import app.layout.ChannelNode;
import app.layout.Graphics;
import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import app.transform.DefaultStyle;
import app.transform.Transform;

import text.layout.BitmapGlyph;

import ads.item.RasterImage;
import ads.item.RasterRenderer;
import ads.item.TextLabel;

import text.layout.TextLayout;

public class BufferedSprite extends TextLabel implements ChildProvider
{
	
	public BufferedSprite(RenderContext owner, int w, int h, int mirrorFlags)
	{
		super(owner, w, h, mirrorFlags);
		// Value 10 includes bit 2, so the first paint builds the mesh.
		setAt(3, 10);
		// Offset flags start from base 16, and flipVertices is true, so flag 2 is always set.
		mesh = owner.createBuffer(0, RenderFlags.buildFlagsOffset(mirrorFlags, true));
		mesh.setStoreItem(owner.createMatrixAttribute(mirrorFlags));
	}
	
	public BufferedSprite(BufferedSprite t)
	{
		super(t);
		mesh = (QuadBuffer) t.mesh.copy();
	}
	
	/**
	 * Prepares the vertex buffers of the specified children for batched
	 * rendering.
	 */
	@Override
	public void onChildrenChanged(SceneNode[] children)
	{
		// Every child must be a ChannelNode that is also a ChildProvider whose child is a
		// VertexBuffer; prepareBatch flags each one and links their buffers.
		RenderFlags.prepareBatch((ChannelNode[]) children);
	}
	
	/**
	 * Overriden to allocate geometry data.
	 */
	@Override
	protected void allocateChars(int charLimit)
	{
		super.allocateChars(charLimit);
		updateMeshSize();
	}
	
	/**
	 * Allocates enough geometry data to display all the label's chars.
	 */
	protected void updateMeshSize()
	{
		int charLimit = getCharCapacity();
		
		// Each char may need several glyph quads, e.g. capacity 20 with glyph count 2 gives 40.
		if(renderer != null)
			charLimit *= renderer.getGlyphCount();

		// setMode is called only when the size differs, so an unchanged size leaves the mesh as
		// is.
		if(charLimit != mesh.getVertexCount())
			mesh.setMode(charLimit);
	}
	
	/**
	 * Overriden to update texture.
	 */
	@Override
	public void attach(TextLayout t)
	{
		super.attach(t);
		
		if(t != null)
		{
			// renderer must be set and its font must be a BitmapGlyph, or this throws.
			BitmapGlyph d = (BitmapGlyph) renderer.getGlyph();
			RasterImage image = d.getFont();
			
			if(image != null)
				mesh.setTexture(image);
			
			if(t.hasTabs())
				mesh.markDirty();
		}
		
		updateMeshSize();
	}
	
	@Override
	public void setSceneRecursive(SceneEntity scene)
	{
		super.setSceneRecursive(scene);
		// The mesh is visible only while the sprite is in a scene and flag 1024 is set.
		mesh.updateVisibility(scene != null && containsAny(1024));
	}
	
	/**
	 * Overriden to notify the vertex buffer of this sprite's new 'enabled'
	 * state.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		mesh.updateVisibility(enabled);
	}

	/**
	 * Overriden to destroy the VertexBuffer along with this sprite.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(mesh != null)
			mesh.destroy();
	}

	@Override
	public final ElementNode getChild()
	{
		return mesh;
	}
	
	@Override
	public void paint(Graphics g, Transform t, int mirrorFlags)
	{
		// Nothing is drawn until glyphs exist.
		if(glyphs == null)
			return;
		
		Renderer3D r = (Renderer3D) g;
		BitmapGlyph d = (BitmapGlyph) renderer.getGlyph();
		RasterImage image = d.getFont();
		
		boolean dirty = containsAnyAt(3, 2);
		
		// A font change forces a rebuild, because QuadBuffer.render computes UVs by dividing by
		// the old texture's width and height.
		if(mesh.getTexture() != image)
		{
			mesh.setTexture(image);
			dirty = true;
		}

		if(dirty)
		{
			clearAt(3, 2);

			// Reroute vertex callback
			RasterRenderer original = r.getCamera();
			// While the camera is the mesh, each image the superclass draws becomes a quad through
			// QuadBuffer.render; the original camera is restored right after.
			r.setCamera(mesh);
			mesh.clearBuffers();

			// Identity transform and flags 0xff keep the mesh in local coordinates; the real
			// transform is applied by mesh.render below.
			super.paint(r, DefaultStyle.IDENTITY, 0xff);

			r.setCamera(original);

			// Unless word 4 has flag 4, the geometry is flipped vertically about the label's
			// height.
			if(!containsAnyAt(4, 4))
			{
				mesh.mirrorY(getBoundsNode().getSizeY());
			}
		}
		
		r.setColorAlpha(getCombinedColor(), mirrorFlags);
		mesh.render(r, t, mirrorFlags);
	}
	
	@Override
	public boolean canAddChild(SceneNode node)
	{
		if(!super.canAddChild(node))
			return false;

		if(node instanceof ChildProvider)
		{
			// Only ChildProvider nodes equivalent to this sprite are accepted; any other node is
			// rejected.
			if(!ElementNode.areEquivalent(this, (ChildProvider) node))
				return false;
		} else
			return false;

		return true;
	}

	
	@Override
	public Object copy()
	{
		return new BufferedSprite(this);
	}
	
	@Override
	protected BoundingBox layoutText(BoundingBox box, BoundingBox dst)
	{
		box = super.layoutText(box, dst);
		// A new layout marks the mesh stale, so the next paint rebuilds it.
		setAt(3, 2);
		return box;
	}

	private QuadBuffer mesh;
}
