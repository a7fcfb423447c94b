/*
 * Base widget that paints a scene-node tree through a Graphics and can clip each subtree to a
 * brush shape. draw asks the subclass's createPaint for the root brush, then drawChildren recurses
 * depth-first through children whose 1024 bit is set, letting resolveBrush swap in a pooled copy
 * of the clip for nodes that have a bounds node. Pooled brushes are reused, and brushPoolUsed
 * works as a stack pointer that each recursion level pops before returning. The mapping methods
 * turn screen values into fractions of the widget's bounds rectangle, and a static flag cycle
 * shared by all widgets is stepped by timed tasks.
 */
package app.layout;

import ads.loader.UiScene;
import ads.render.FlagUtils;
import ads.util.ArrayOps;
import ads.util.ObjectBlockList;
import ads.view.Element;
import app.geom3d.BoundingBox;
import app.geom3d.Ray3D;
import app.geom3d.Rect2D;
import app.geom3d.Shape;
import app.geom3d.Shape3D;
import app.geom3d.ShapeMath;
import app.math.MathUtil;
import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import app.transform.DefaultStyle;
import app.transform.Transform;
import timing.TimedTask;

public abstract class AbstractWidget extends Element implements CoordinateMapper, ClipSink {

	/**
	 * Values that currentFlag steps through in order, wrapping from the last back to the first.
	 */
	private static final int[] flagCycle = {0, 16, 4, 8, 3, 31};
	/**
	 * Static, so every widget instance reads the same value through isFlagSet.
	 */
	protected static int currentFlag = flagCycle[0];
	private static int cycleIndex = 0;
	
	protected static UiScene renderer;

	private final Rect2D bounds = new Rect2D();
	/**
	 * Entries below brushPoolUsed belong to the recursion in progress and the rest are free;
	 * nextBrush grows the pool, and nothing here shrinks it.
	 */
	private Shape3D[] brushPool;
	private int brushPoolUsed;

	/**
	 * Scratch box reused by resolveBrush for transformed bounds, so no box is allocated per node;
	 * it is overwritten on every call.
	 */
	private BoundingBox clipBox;

	/**
	 * Recomputed on each draw; true only when this widget has bit 64 and a root brush exists.
	 */
	protected boolean clipping;

	private int drawOrder = 0;

	private Shape3D currentBrush;

	protected AbstractWidget(RenderHost renderHost) {
		this(renderHost, 105, 0);
	}

	protected AbstractWidget(RenderHost renderHost, int flags, int value) {
		super(renderHost, flags, value);
		clipBox = new BoundingBox();
		// The pool starts with 16 brushes created up front.
		brushPool = createBrushPool(null, 16);
		renderHost.getContext().addListener(this);
		// Words 2 and 3 are what flagsFor returns for true and false.
		setAt(2, 13);
		setAt(3, 12);
	}

	public void applyTransform(SceneEntity scene, Ray3D world, Ray3D local) {
		// local is overwritten with world before the scene adjusts it, so anything already in
		// local is lost.
		local.copyFrom(world);
		scene.onAttachView(local);
	}

	protected void applyDrawOrder(Graphics g, int flags) {
		g.applyColor(drawOrder,  flags);
	}

	/**
	 * Whatever this returns becomes the root clip; a null result means children draw without
	 * clipping.
	 */
	protected abstract Shape3D createPaint(Graphics painter, SceneNode root, int alpha);

	/**
	 * Draws only when flag bit 1 is passed or the root has bit 1024. With bit 1, createPaint still
	 * runs but its result is dropped. Flag bit 2 adds bit 1 to the word-1 flags, and
	 * applyDrawOrder is skipped when the result is 0; for example, flags 2 with word 1 equal to 0
	 * gives 1.
	 */
	public void draw(Graphics painter, SceneNode root, int alpha, int flags) {
		boolean backFill = (flags & 1) != 0;
		if (backFill || root.containsAny(1024)) {
			currentBrush = createPaint(painter, root, alpha);
			if (backFill) {
				currentBrush = null;
			}
			clipping = containsAny(64) && currentBrush != null;
			int appliedFlags = getWordAt(1);
			if ((flags & 2) != 0) {
				appliedFlags |= 1;
			}
			if (appliedFlags != 0) {
				applyDrawOrder(painter, appliedFlags);
			}
			onBeforeDraw(painter);
			drawChildren(painter, root, currentBrush, alpha);
		}
	}

	/**
	 * A null world transform falls back to identity. A node with word-2 bit 8 keeps the incoming
	 * clip; otherwise resolveBrush may return a pooled copy, or null, which skips the whole
	 * subtree. Alpha is scaled with integer division: incoming 200 with node alpha 128 gives
	 * 200*128/255 = 100.
	 */
	private void drawChildren(Graphics painter, SceneNode parent, Shape3D clipShape, int alpha) {
		Transform worldTransform = parent.getWorldTransform();
		if (worldTransform == null) {
			worldTransform = DefaultStyle.IDENTITY;
		}
		Shape3D childClip = clipShape;
		if (clipShape != null && !parent.containsAnyAt(2, 8)) {
			childClip = resolveBrush(parent, worldTransform, clipShape);
			if (childClip == null) {
				return;
			}
		}
		if (clipping) {
			painter.setBounds(childClip);
		}
		int childAlpha = parent.getAlpha();
		if (childAlpha != 255) {
			alpha = alpha * childAlpha / 255;
		}
		if (parent instanceof PaintCallback) {
			((PaintCallback) parent).paint(painter, worldTransform, alpha);
		}
		ObjectBlockList childList = parent.getChildren();
		if (childList != null) {
			int children = childList.getNonNullCount();
			if (children > 0) {
				SceneNode[] childArray = (SceneNode[]) childList.getData();
				int index = 0;
				// index walks the sparse array while i counts only non-null entries, so the loop
				// stops after getNonNullCount entries and never reads trailing empty slots.
				for (int i = 0, n = children; i < n; ++index) {
					SceneNode child = childArray[index];
					if (child != null) {
						// A child without bit 1024 is skipped along with its subtree, but it still
						// counts toward i.
						if (child.containsAny(1024)) {
							drawChildren(painter, child, childClip, alpha);
						}
						++i;
					}
				}
				// Children may have set their own bounds on the painter, so this node's clip is
				// restored before siblings drawn later use it.
				if (clipping) {
					painter.setBounds(childClip);
				}
			}
		}
		// a brush taken from the pool for this node is handed back
		if (childClip != clipShape) {
			// When resolveBrush returns null it releases its own slot, so only a non-null pooled
			// result reaches this release.
			--brushPoolUsed;
		}
	}

	/**
	 * Returns the widget's own Rect2D, and the mapping methods read it, so changing it through
	 * this reference changes their results.
	 */
	public final Rect2D getBounds() {
		return bounds;
	}

	public void setBoundsRect(int x, int y, int width, int height) {
		bounds.set(x, y, width, height);
	}

	/**
	 * Static, so it replaces the renderer for every widget at once.
	 */
	public static void setRenderer(UiScene newOutputParser) {
		renderer = newOutputParser;
	}

	@Override
	protected int initialSize() {
		return 4;
	}

	/**
	 * Hook that runs after the draw order is applied and before any node is painted.
	 */
	protected void onBeforeDraw(Graphics painter) {
	}

	/**
	 * Without a bounds node the incoming shape passes through and no pool slot is taken. Otherwise
	 * the bounds are moved by the transform through clipBox (skipped for identity), and a pool
	 * brush copies shape. If that brush does not contain the bounds, the slot is released and null
	 * is returned. A non-null pooled result must be released by the caller.
	 */
	protected Shape3D resolveBrush(SceneNode entry, Transform transform, Shape3D shape) {
		BoundingBox bounds = entry.getBoundsNode();
		if (bounds != null) {
			if (!transform.isIdentity()) {
				BoundingBox clip = clipBox;
				clip.copyFrom(bounds);
				clip.transform(transform);
				bounds = clip;
			}
			Shape3D rootShape = nextBrush();
			rootShape.assign(shape);
			if (!rootShape.contains(bounds)) {
				--brushPoolUsed;
				return null;
			}
			return rootShape;
		}
		return shape;
	}

	public static boolean isFlagSet(int flag) {
		// Tests against the static currentFlag, so the same query can answer differently after
		// advanceCycle.
		return FlagUtils.containsAny(currentFlag, flag);
	}

	@Override
	public final float mapX(float value) {
		// Fraction across the bounds: with left 10 and width 100, an input of 60 gives 0.5.
		return LayoutUtils.toLocalX(bounds, value);
	}

	@Override
	public final float mapY(float value) {
		return LayoutUtils.toLocalY(bounds, value);
	}

	@Override
	public final float unmapX(float x) {
		// Divides by width only and adds no left offset; with width 200, an input of 50 gives
		// 0.25.
		return x / bounds.width;
	}

	@Override
	public final float unmapY(float y) {
		return y / bounds.height;
	}

	public int flagsFor(boolean arg) {
		return getWordAt(arg ? 2 : 3);
	}

	public void translateMatrix(float x, float y, Ray3D out) {
		Rect2D bounds = this.bounds;
		// Stores the point relative to the top-left of the bounds, followed by the fixed
		// components 1, 0, 0 and -1.
		out.set(x - bounds.left, y - bounds.top, 1.0F, 0.0F, 0.0F, -1.0F);
	}
	
	public void setDrawOrder(int order) {
		drawOrder = order;
	}

	/**
	 * When the pool is full it is grown first; existing brushes keep their slots, so brushes
	 * already handed out stay valid. Callers must decrement brushPoolUsed when they are done.
	 */
	private Shape3D nextBrush() {
		int brushCount = brushPoolUsed;
		Shape3D[] shapes = brushPool;
		Shape3D[] nextShapes;
		int newCapacity;
		if (brushCount == shapes.length) {
			nextShapes = brushPool;
			newCapacity = ArrayOps.growCapacity(nextShapes.length);
			shapes = createBrushPool(nextShapes, newCapacity);
			brushPool = shapes;
		}
		return shapes[brushPoolUsed++];
	}

	/**
	 * Copies source into a new array and creates brushes only for the new slots; growing 16 to 32
	 * creates 16 brushes, and a null source fills every slot.
	 */
	private Shape3D[] createBrushPool(Shape[] source, int newLength) {
		int start;
		start = source == null ? 0 : source.length;
		Shape3D[] pool = (Shape3D[])ArrayOps.copyObjectsInto(source, new Shape3D[newLength]);
		for (int i = start; i < newLength; ++i) {
			pool[i] = createBrush();
		}
		return pool;
	}

	protected static Shape3D createBrush() {
		return (Shape3D) ShapeMath.createShape(1, MathUtil.getSampler().getDefault());
	}
	
	public static void advanceCycle (TimedTask task) {
		// Only a task with index 4 and depth 35 advances the cycle; stepping past the last entry,
		// 31, wraps back to 0.
		if (task.index == 4 && task.depth == 35) {
			cycleIndex += 1;
			if (cycleIndex == flagCycle.length) {
				cycleIndex = 0;
			}
			currentFlag = flagCycle[cycleIndex];
		}
	}

	@Override
	public void setClipRect(int x, int y, int width, int height) {
		// The clip rectangle and the mapping bounds are the same rectangle.
		setBoundsRect(x, y, width, height);
	}

	
}
