package particles;

import com.nornetor.jmes.math.vec.VecF3D;

import ads.item.GridFrame;
import ads.item.ImageFragment;
import ads.item.RasterImage;
import app.element.AbstractGroup;
import app.element.ChildProvider;
import app.element.ElementNode;
import app.element.QuadBatchBuilder;
import app.element.RenderContext;
import app.element.Renderer3D;
import app.geom3d.BoundingBox;
import app.layout.ChannelNode;
import app.layout.ColorUtil;
import app.layout.Graphics;
import app.layout.PaintCallback;
import app.layout.SceneRenderer;
import app.render3.RenderFlags;
import app.scene5.SceneNode;
import app.transform.Matrix4;
import app.transform.Transform;
import app.transform.Transform4;

/**
 Abstract particle renderer.
 <p>
 Particles are drawn as quads through a {@link QuadBatchBuilder} on each render cycle.
 */
public abstract class SpriteParticleSystem extends ParticleSystem implements PaintCallback,
		ChildProvider {
	/**
	 * These scratch vectors are shared by all instances, so paint must not run for two systems at
	 * the same time.
	 */
	private static final VecF3D tmpPosition = new VecF3D();
	private static final VecF3D tmpVelocity = new VecF3D();
	private static final VecF3D tmpDirection = new VecF3D();
	private static final VecF3D tmpSpin = new VecF3D();
	private static final VecF3D tmpRotation = new VecF3D();
	private static final Transform4 tmpMatrix = new Matrix4();

	/**
	 Sets {@code rotation} and {@code cy} to the x and y axes rotated by {@code angle} in the
	 xy plane.
	 */
	protected static void computeBasis(float angle, VecF3D rotation, VecF3D cy) {
		final float cx = (float)Math.cos(angle);
		final float sx = (float)Math.sin(angle);

		rotation.x = cx;
		rotation.y = sx;
		rotation.z = 0;
		cy.x = -sx;
		cy.y = cx;
		cy.z = 0;
	}

	/**
	 @param v0 x-vec
	 @param v1 y-vec
	 */
	protected static void transformDirection(Matrix4 m, VecF3D v0, VecF3D v1) {
		m.extractAxes(v0, v1, null, 1, true);
	}

	/**
	 Extracts the x and y axes of the renderer's auxiliary transform combined with
	 {@code matrix}.
	 */
	protected static void transformWithEmitter(Renderer3D renderer2,
			Transform matrix, VecF3D dest, VecF3D out) {
		Transform t = renderer2.getAuxStack();
		Matrix4 temp = (Matrix4)t.obtainScratch(0);
		temp.applyTransform(t);
		temp.composeWith(0, matrix);
		transformDirection(temp, dest, out);
		t.releaseScratch(0);
	}

	/**
	 Rotates {@code x} and {@code y} by {@code theta} around {@code z}.
	 */
	protected static void applySpin(float theta, VecF3D x, VecF3D y, VecF3D z) {
		Transform4 m = tmpMatrix;
		m.setCorners(theta, z.x, z.y, z.z);
		m.transformVector(x, 0);
		m.transformVector(y, 0);
	}


	private final RasterImage material;
	private final SizedItem[] emitters2;
	/**
	 Manages sprite batches and rendering.
	 */
	private QuadBatchBuilder renderer;
	private float spinRate;
	private float spinAngle;
	private float minAngle = -6.2831855F;
	private float maxAngle = 6.2831855F;
	private boolean randomSign;

	protected SpriteParticleSystem(SceneRenderer siteRenderer, int sceneColors, int sceneNode,
			int sceneSite, int particleSetup, SizedItem[] emitters,
			RasterImage material, int self, int channel) {
		super(siteRenderer, sceneColors, sceneNode, sceneSite, particleSetup, emitters,
			((particleSetup & 4) == 0) ? -1 : 3,
			self, channel);
		emitters2 = emitters;
		this.material = material;

		final RenderContext renderContext = siteRenderer.getTrackStage();
		final int nodeSize = ((sceneSite & 0x80) != 0) ? 80 : 16;
		// Option 8 is added only when per-particle colors are allocated.
		renderer = renderContext.createStream((containsAnyAt(6, 128)) ? (nodeSize | 8) :
				nodeSize);
		// Flag 128 of group 3 marks particles that can use different images or cells. paint and
		// allocate then choose the image per particle.
		if ((getEmitterTotal() > 1) || (getEmitterCount(0) > 1)) {
			setAt(3, 128);
		}

		final AbstractGroup group = createRenderer(renderContext);
		renderContext.addListener(group);
		renderer.setStoreItem(group);
		renderer.setTextureScale(material, emitters[0].getSource().getBaseImage().getReverseFlag());
	}


	@Override
	public void initialize() {
		super.initialize();
		if (this.getCounters() != null) {
			onUpdated();
		}
	}

	@Override
	public void onChildrenChanged(SceneNode[] nodes) {
		RenderFlags.prepareBatch((ChannelNode[])nodes);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		renderer.destroy();
	}

	/**
	 Updates state values:
	 <ul>
	  <li> {@link #spinAngle}
	 </ul>
	 */
	@Override
	protected void onStateChanged(int time) {
		// time is in milliseconds, so spinRate is in radians per second. For example, a rate of 2
		// over 500 ms adds 1.
		spinAngle += spinRate * time / 1000f;
		super.onStateChanged(time);
	}

	/**
	 Returns the quad batch.
	 */
	@Override
	public final ElementNode getChild() {
		return renderer;
	}

	@Override
	protected void randomizeSpins() {
		randomizeSpeeds(minAngle, maxAngle, randomSign);
	}

	@Override
	public void paint(Graphics unused, Transform matrix, int pass) {
		final Renderer3D renderer2 = (Renderer3D)unused;
		final int[] tm = this.getTimers();
		final float[] p = getPositions(), tr = getAngles(), ff = getLifetimes();
		final byte[] colors = this.getColors();
		final VecF3D position = tmpPosition, v0 = tmpVelocity, t = tmpDirection, pos =
				tmpSpin, rt = tmpRotation;

		transformWithEmitter(renderer2, matrix, position, v0);

		final boolean flat; // basis lies in the xy plane

		// With no global spin and no per-particle angles, every quad uses the unrotated emitter
		// axes.
		if ((this.spinAngle == 0) && (tr == null)) {
			flat = false;
		}
		else {
			t.setCross(position, v0);
			if (spinAngle != 0) {
				applySpin(spinAngle, position, v0, t);
			}
			// If both rotated axes are nearly in the xy plane (z under 0.05), each particle's
			// basis is rebuilt with a plain 2D rotation instead of a full axis rotation.
			flat = (Math.abs(v0.z) < 0.05f) && (Math.abs(position.z) < 0.05f);
		}

		pos.set(position);
		rt.set(v0);
		// in-plane angle of the spun emitter x axis, used by the flat basis below
		final float baseAngle = (float)Math.atan2(position.y, position.x);

		int cDelta = 0;
		int h = 0;
		int angleOffset = 0;
		int pi = 0;
		int n = this.getLiveCount();
		final int aDelta = getAngleStride();
		final byte[] groups = getGroups();
		final short[] counters = getCounters();
		final byte[] extras = getExtras();
		float scaleRatio = 0f;
		GridFrame reusedImage = emitters2[0].getSource().getBaseImage();
		boolean multiImage = true;

		// a single image with one cell can use a fixed scale ratio
		if ((emitters2.length == 1) && (reusedImage.count == 1) && !containsAnyAt(3, 128)) {
			scaleRatio = reusedImage.getAspectRatio();
			multiImage = false;
		}

		short counter = 0;
		byte extra = 0;
		int searchCount = 0;

		renderer.clearBuffers();

		while (searchCount < n) {
			if (tm[h] != Integer.MIN_VALUE) {
				if (tr != null) {
					if (flat) {
						computeBasis(baseAngle + tr[angleOffset], pos, rt);
					}
					else {
						pos.set(position);
						rt.set(v0);
						applySpin(tr[angleOffset], pos, rt, t);
					}
				}
				final float a = ff[h];
				final float x = p[pi++], y = p[pi++], z = p[pi++];

				if (multiImage) {
					if (groups != null) {
						// groups holds the emitter index recorded by spawnAt.
						reusedImage = emitters2[groups[h]].getSource().getBaseImage();
					}
					if (counters != null) {
						counter = counters[h];
					}
					if (extras != null) {
						extra = extras[h];
					}

					// The scale maps the diameter to cell widths. For example, radius 8 over a
					// 32-wide cell gives 0.5. When counters or extras are absent, 0 is passed.
					renderer.appendRotatedQuad(x, y, z, pos, rt, reusedImage, counter, extra,
						a * 2 / reusedImage.cellWidth);
				}
				else {
					renderer.appendQuad(x, y, z, a, a * scaleRatio, pos, rt);
				}

				if (colors != null) {
					if (alphaPremultiplied) {
						// The premultiplied copy goes through scratchBytes, so the stored color
						// stays unpremultiplied for later fades.
						ColorUtil.premultiplyBytes(colors, cDelta, scratchBytes, 0, 1);
						renderer.appendIndices(scratchBytes, 0);
					}
					else {
						renderer.appendIndices(colors, cDelta);
					}
				}

				cDelta += vertexStride;
				searchCount++;
			}
			else {
				// Free slots still advance the position, color and angle offsets, keeping them
				// aligned with h.
				pi += 3;
				cDelta += vertexStride;
			}
			angleOffset += aDelta;
			h++;
		}

		renderer2.setColorInt(getCombinedColor());
		renderer.render(renderer2, matrix, pass);
	}

	/**
	 Overridden to reset vertex data.
	 */
	@Override
	public void allocate(int mCount) {
		super.allocate(mCount);
		// The quad batch is sized to the same slot count as the particle arrays.
		renderer.setMode(mCount);

		// with a single emitter image, the cell region is fixed
		if (!containsAnyAt(3, 128)) {
			ImageFragment model = getEmitterSettings(0);
			GridFrame source = model.getBaseImage();
			int h = model.getStart();
			renderer.appendBatch(source.cellX(h), source.cellY(h), source.cellWidth, source.cellHeight, 0);
		}
		if (containsAnyAt(6, 128)) {
			renderer.uploadIndices(getChannel(0));
		}
	}

	/**
	 Override to supply a different group for the quad batch.
	 */
	protected AbstractGroup createRenderer(RenderContext renderContext) {
		return (AbstractGroup)renderContext.newObject(412);
	}

	protected final RasterImage getMaterial() {
		return this.material;
	}

	/**
	 @return the image fragment of the given emitter
	 */
	public final ImageFragment getEmitterSettings(int h) {
		return emitters2[h].getSource();
	}

	/**
	 Override to validate against additional criteria.

	 @return whether the superclass accepts the child and it is an equivalent
	 {@link ChildProvider}
	 */
	@Override
	public boolean canAddChild(SceneNode node) {
		if (!super.canAddChild(node)) {
			return false;
		}
		if (node instanceof ChildProvider) {
			if (!ElementNode.areEquivalent(this, (ChildProvider)node)) {
				return false;
			}
		}
		else {
			// A node that is not a ChildProvider is always rejected.
			return false;
		}

		return true;
	}

	/**
	 Override to respond to changes in animation state.
	 */
	protected void onUpdated() {
	}

	public void setSpinRate(float rate) {
		this.spinRate = rate;
	}

	/**
	 Sets the range of random spin speeds.

	 @param negPositive negates randomly
	 */
	public void setAngleRange(float min, float max, boolean negPositive) {
		minAngle = min;
		maxAngle = max;
		randomSign = negPositive;
	}

	/**
	 Extends the bounds around each live particle in x and y only.
	 */
	@Override
	protected void drawBounds(BoundingBox bounds) {
		final int[] tm = getTimers();
		final float[] p = getPositions(), ff = getLifetimes();
		final int n = getLiveCount();

		for (int g = 0, h = 0, u = n; u > 0; ) {
			if (tm[g] != Integer.MIN_VALUE) {
				final float x = p[h++], y = p[h++];
				float z = p[h++];
				final float a = ff[g];
				// z is not padded, because sprites are flat quads facing the view.
				bounds.extendRange(x - a, y - a, z, x + a, y + a, z);
				u--;
			}
			else {
				h += 3;
			}
			g++;
		}
	}

}
