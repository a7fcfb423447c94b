/*
 * Abstract 3D back end over BaseRenderer. It keeps a table of shape holders, filled by renderList
 * and addPrimitive. It also keeps a position stack and an inverted auxiliary stack, both set when
 * a camera target is bound, plus two-entry pools of reusable shapes for rectangles, segments and
 * textured quads. A pass resets the table, adds primitives, binds a target through bindTarget,
 * then calls flushPrimitives, which hands each visible holder and its composed transform to the
 * subclass's updateTransform. The stale flag and bit 2 of the target decide whether bindTarget
 * rebuilds its state, and resetState and redrawTargets set stale so the next bind reloads the
 * projection.
 */
package app.element;

import ads.item.BaseRenderer;
import ads.item.RasterImage;
import ads.item.RasterRenderer;
import ads.util.ObjectBlockList;
import app.scene5.SceneNode;
import app.geom3d.Rect2D;
import app.layout.ColorUtil;
import app.raster.Sampler;
import app.render3.Box;
import app.render3.BaseShape;
import app.render3.Sprite;
import app.transform.DefaultStyle;
import app.transform.DynamicMatrixStack;
import app.transform.Matrix4;
import app.transform.MatrixStack;
import app.transform.Transform;
import app.transform.Transform4;
import game.render.RenderUtil;
import log.Log;

public abstract class Renderer3D extends BaseRenderer {
    protected static final Sampler defaultCache = Util3D.DEFAULT_CACHE;

    /**
     * Count of filled holder slots. addPrimitive uses it as the next slot index and reset sets it
     * back to zero. It must stay at or below the holder table length (maxLights), or setPrimitive
     * indexes past the array.
     */
    protected int vertexCount;
    /**
     * Rotating slot indices into the two-entry pools: pointIndex for fillRects, lineIndex for
     * frameRects, quadIndex for boxes, triIndex for sprites. Each is reduced modulo 2 after use,
     * so it stays 0 or 1.
     */
    private int pointIndex;
    private int lineIndex;
    private int quadIndex;
    private int triIndex;
    /**
     * When non-null, drawScaledRegion sends images to this renderer instead of painting a pooled
     * sprite.
     */
    private RasterRenderer camera;
    /**
     * Last target passed to beginPrimitive; bindTarget compares the requested target against it to
     * skip redundant rebinds.
     */
    private PerspectiveCamera currentTarget;
    private PerspectiveCamera[] targets;
    protected Transform4 positionStack;
    protected Transform4 auxStack;
    private final Matrix4 scratchStack;
    /**
     * True forces the next bindTarget to run beginPrimitive, even when the target and transform
     * are unchanged.
     */
    private boolean stale;
    private Transform4 scratchTransform;
    /**
     * Mode last passed to applyPrimitiveMode. setPrimitiveMode skips the call when the requested
     * mode equals it.
     */
    private int currentMode;
    private float rangeStart;
    private float rangeScale;
    private final Rect2D viewportRect;
    protected final Rect2D stereoViewport;
    /**
     * Pools allocated from the device in the constructor. They stay null when the renderer has no
     * device, which is why onDestroy checks each entry.
     */
    private BaseShape[] fillRects;
    private BaseShape[] frameRects;
    private Box[] boxes;
    private Sprite[] sprites;
    protected final int colorFormat;
    /**
     * The current color packed in colorFormat bytes. setColorInt refreshes it and drawScaledRegion
     * passes it to the camera.
     */
    protected final byte[] colorBuffer;
    protected final int textureUnits;
    protected final int maxLights;
    /**
     * One holder per light slot, created up front with its index. The table length caps how many
     * primitives one pass can add.
     */
    protected final ShapeHolder[] shapeHolders;

    public Renderer3D(AbstractRenderer renderer) {
        super(renderer, 1);
        stale = true;
        currentMode = 0;
        this.targets = new PerspectiveCamera[1];
        this.positionStack = new Matrix4();
        this.auxStack = new Matrix4();
        this.scratchStack = new Matrix4();
        this.scratchTransform = new Matrix4();
        this.rangeStart = 0.0f;
        this.rangeScale = 1.0f;
        this.viewportRect = this.getViewport();
        this.stereoViewport = new Rect2D();
        this.fillRects = new BaseShape[2];
        this.frameRects = new BaseShape[2];
        this.boxes = new Box[2];
        this.sprites = new Sprite[2];
        int colorFormat = renderer.getState().getInt("colorFormat");
        this.colorFormat = colorFormat;
        this.colorBuffer = ColorUtil.newByteBuffer(colorFormat);
        int textureUnits = renderer.getTextureUnits();
        this.textureUnits = textureUnits;
        int maxLights = renderer.getMaxLights();
        this.maxLights = maxLights;
        // Sized by maxLights, so the number of primitives per pass is limited by the renderer's
        // light count.
        this.shapeHolders = new ShapeHolder[maxLights];
        for (int n = 0; n < maxLights; ++n) {
            this.shapeHolders[n] = new ShapeHolder(n);
        }
        final RenderContext device = renderer.getDevice();
        // Without a device, the targets and every shape pool stay null; the stacks and holders are
        // still built.
        if (device != null) {
            for (int n2 = 0; n2 < this.targets.length; ++n2) {
                this.targets[n2] = device.createPerspectiveCamera();
            }
            // Only target 0 exists, since targets has length 1.
            this.getTarget(0).updateChildren();
            for (int n3 = 0; n3 < 2; ++n3) {
                this.fillRects[n3] = (BaseShape)device.newObjectWithData(111, new Integer(71));
                this.frameRects[n3] = (BaseShape)device.newObjectWithData(111, new Integer(69));
                this.boxes[n3] = (Box)device.newObjectWithData(116, new Integer(69));
                this.sprites[n3] = (Sprite)device.newObjectWithData(113, new Integer(69));
            }
        }
        this.scratchStack.reset();
        this.set(528);
        // The base setColorWriteEnable reports an illegal state, so a subclass must override it or
        // construction fails here.
        this.setColorWriteEnable(true, true, true);
    }

    public final Transform4 getPositionStack() {
        return this.positionStack;
    }

    public final PerspectiveCamera getTarget(final int n) {
        return this.targets[n];
    }

    /**
     * Recomputed on every call from the current viewport and the context's stereo3DType, always
     * for eye 0. For side-by-side stereo this is the left half. The returned rect is shared and
     * overwritten by the next call.
     */
    public Rect2D getViewport2() {
        Util3D.computeSubViewport(this.getViewport(), this.stereoViewport, this.getContext().getState().getInt("stereo3DType"), 0);
        return this.stereoViewport;
    }

    public final AbstractRenderer getContext() {
        return (AbstractRenderer)this.context;
    }

    protected final Matrix4 getScratchStack() {
        return this.scratchStack;
    }

    public final RasterRenderer getCamera() {
        return this.camera;
    }

    public final Transform4 getAuxStack() {
        return this.auxStack;
    }

    protected final void refresh() {
        this.refreshIfDirty(this.getBits());
    }

    /**
     * The argument is ignored: only bit 16 on this renderer is checked. When it is set, the
     * renderer state is reset and the bit is cleared, so the reset happens once per setting.
     */
    protected void refreshIfDirty(final int n) {
        if (this.containsAny(16)) {
            this.resetState();
            this.clear(16);
        }
    }

    /**
     * Receives a visible holder and either null (shape with zero segments) or the shared scratch
     * transform built by flushPrimitives.
     */
    protected abstract void updateTransform(final ShapeHolder p0, final Transform4 p1);

    /**
     * This draws the visible holders in slots 0 to vertexCount-1. A shape with zero segments gets
     * a null transform. Every other shape gets the auxiliary stack composed with its own buffer,
     * built in the one shared scratch transform, so updateTransform must not keep that reference past
     * the call.
     */
    protected final void flushPrimitives() {
        final int vertexCount = this.vertexCount;
        final Transform4 scratchTransform = this.scratchTransform;
        final Transform4 auxStack = this.auxStack;
        this.currentMode = 0;
        // currentMode is forced to 0 first, so asking for -1 always reaches applyPrimitiveMode,
        // even if the previous mode was already -1.
        this.setPrimitiveMode(-1);
        for (int i = 0; i < vertexCount; ++i) {
            final ShapeHolder shapeHolder = this.shapeHolders[i];
            if (shapeHolder.visible) {
                Transform4 transform4;
                if (shapeHolder.shape.getSegments() == 0) {
                    transform4 = null;
                }
                else {
                    // The scratch transform is rebuilt from the auxiliary stack for each holder,
                    // so no holder's composition leaks into the next one.
                    scratchTransform.applyTransform(auxStack);
                    scratchTransform.composeWith(0, shapeHolder.buffer);
                    transform4 = scratchTransform;
                }
                this.updateTransform(shapeHolder, transform4);
            }
        }
    }

    /**
     * A null or identity transform resets both stacks. Otherwise the position stack takes the
     * transform and the auxiliary stack holds its inverse. The projection is then loaded, bit 2 of
     * the target is cleared and stale is dropped, so bindTarget will not rebind for those reasons
     * again.
     */
    protected void beginPrimitive(final PerspectiveCamera currentTarget, final Transform4 transform4) {
        if (transform4 == null || transform4.isIdentity()) {
            this.positionStack.reset();
            this.auxStack.reset();
        }
        else {
            this.positionStack.applyTransform(transform4);
            this.auxStack.applyTransform(transform4);
            this.auxStack.invertInPlace();
        }
        this.setVertexData(currentTarget.getProjectionMatrix());
        this.currentTarget = currentTarget;
        currentTarget.clear(2);
        this.stale = false;
    }

    public void reset() {
        this.vertexCount = 0;
        this.currentMode = 0;
    }

    protected final void setPrimitiveMode(final int currentMode) {
        if (currentMode != this.currentMode) {
            this.currentMode = currentMode;
            this.applyPrimitiveMode(currentMode);
        }
    }

    /**
     * Rebinds when a transform is given, when the target differs from the last one, when the
     * target has bit 2 set, or when state is stale. For example, the same target with a null
     * transform, not stale and bit 2 clear, does nothing. beginPrimitive reads the target's
     * projection, so a null target must not reach it.
     */
    public final void bindTarget(final PerspectiveCamera currentTarget, final Transform4 transform4) {
        final boolean b = currentTarget != null && currentTarget.containsAny(2);
        if (transform4 != null || this.currentTarget != currentTarget || b || this.stale) {
            this.beginPrimitive(currentTarget, transform4);
        }
    }

    protected abstract void setVertexData(final Transform4 p0);

    public void setColorWriteEnable(final boolean b, final boolean b2, final boolean b3) {
        Log.failIllegalState("Gfx3D", "setColorWriteEnable", "Method is not supported by underlying 3D implementation!");
    }

    /**
     * Marks state stale and restores mode 0 and the default range, 0 start and scale 1.
     */
    protected void resetState() {
        this.stale = true;
        this.currentMode = 0;
        this.rangeScale = 1.0f;
        this.rangeStart = 0.0f;
    }

    public void setCamera(final RasterRenderer camera) {
        this.camera = camera;
    }

    /**
     * index must be below the holder table length. A null transform resets the holder's own
     * buffer. Otherwise the transform is applied into that buffer instead of replacing the buffer
     * reference.
     */
    public void setPrimitive(final int index, final Arc shape, final Transform transform) {
        final ShapeHolder shapeHolder = this.shapeHolders[index];
        shapeHolder.shape = shape;
        final Transform buffer = shapeHolder.buffer;
        if (transform == null) {
            buffer.reset();
        }
        else {
            buffer.applyTransform(transform);
        }
    }

    /**
     * reset runs first, so a null or empty list leaves no primitives from an earlier pass. The
     * loop expects getNonNullCount non-null entries in the backing array.
     */
    public void renderList(final ObjectBlockList list, final SceneNode sceneNode) {
        this.reset();
        if (list == null) {
            return;
        }
        final int nullCount = list.getNonNullCount();
        if (nullCount <= 0) {
            return;
        }
        final Transform4 scratchTransform = this.scratchTransform;
        final Object[] data = list.getData();
        int i = 0;
        int n = 0;
        // Walk the backing array, skipping empty slots, until every entry has been added
        while (i < nullCount) {
            // Skips empty slots; n keeps advancing past each used slot. For example, data {a,
            // null, b} with count 2 visits indices 0 and 2.
            while (data[n] == null) {
                ++n;
            }
            final Arc shape = (Arc)data[n];
            // Without a scene node, the shape's local transform is used. Otherwise its transform
            // relative to sceneNode is written into the scratch transform.
            if (sceneNode == null) {
                scratchTransform.applyTransform(shape.getLocalTransform());
            }
            else {
                shape.computeTransformTo(sceneNode, scratchTransform);
            }
            this.addPrimitive(shape, scratchTransform);
            ++i;
            ++n;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < 2; ++i) {
            if (this.fillRects[i] != null) this.fillRects[i].destroy();
            if (this.frameRects[i] != null) this.frameRects[i].destroy();
            if (this.boxes[i] != null) this.boxes[i].destroy();
            if (this.sprites[i] != null) this.sprites[i].destroy();
        }
    }

    public abstract void setPipeline(final VertexBuffer2 p0);

    protected final void setViewportForTarget(final int n, final int n2, final int n3, final int n4) {
        final PerspectiveCamera currentTarget = this.currentTarget;
        // The target's half height is used as the aspect ratio only for a non-zero projection mode
        // whose bit 16 at index 7 is clear. Otherwise 0 disables fitting and the full rectangle is
        // used.
        this.setViewportAspect(n, n2, n3, n4, (currentTarget.getProjectionMode() != 0 && !currentTarget.containsAnyAt(7, 16)) ? currentTarget.getHalfHeight() : 0.0f);
    }

    /**
     * n5 is a width/height ratio. For 800x600 with ratio 2.0, 800/600 is about 1.33, which is
     * below 2, so the height becomes 400 and top moves down by 100. With ratio 1.0 the width
     * becomes 600 and left moves right by 100.
     */
    public final void setViewportAspect(int n, int n2, int n3, int n4, final float n5) {
        // Shrink the viewport to the requested aspect ratio and centre it
        if (n5 != 0.0f) {
            final float n6 = n3;
            final float n7 = n4;
            if (n6 / n7 < n5) {
                final int n8 = (int)(n6 / n5);
                n2 += (n4 - n8) / 2;
                n4 = n8;
            }
            else {
                final int n9 = (int)(n7 * n5);
                n += (n3 - n9) / 2;
                n3 = n9;
            }
        }
        this.setViewportRect2(n, n2, n3, n4);
    }

    public abstract void setTransform(final Transform p0);

    /**
     * Sets a perspective frame centred in the current eye viewport, scaled by n2, with field value
     * n. Near is distance/10 and far is the larger of 10*distance and 10000. For distance 50 that
     * gives near 5 and far 10000. Stereo cameras also take convergence and eye separation from the
     * wrapper.
     */
    public void drawTargetFrame(final PerspectiveCamera perspectiveCamera, final float n, final float n2) {
        final Rect2D viewport2 = this.getViewport2();
        final FovInterpolator wrapper = this.getContext().getWrapper();
        final float n3 = viewport2.width * n2;
        final float n4 = viewport2.height * n2;
        final float n5 = wrapper.getDistance() * 1.0f;
        perspectiveCamera.setPerspective(viewport2.left + viewport2.width / 2 - n3 / 2.0f, viewport2.top + viewport2.height / 2 - n4 / 2.0f, n3, n4, n, n5, n5 / 10.0f, Math.max(10.0f * n5, 10000.0f));
        if (perspectiveCamera instanceof StereoCamera) {
            final StereoCamera stereoCamera = (StereoCamera)perspectiveCamera;
            stereoCamera.setConvergence(wrapper.getFocalDistance() * 1.0f);
            stereoCamera.setEyeSeparation(wrapper.scaleForFov(stereoCamera.getFrustumWidth()) * 1.0f);
        }
    }

    public void redrawTargets() {
        final PerspectiveCamera perspectiveCamera = this.targets[0];
        if (perspectiveCamera != null) {
            // Scale 1.0 makes the frame fill the whole eye viewport.
            this.drawTargetFrame(perspectiveCamera, Float.MAX_VALUE, 1.0f);
        }
        // The projection just changed, so the next bindTarget must reload it.
        this.stale = true;
    }

    @Override
    public void setColor(final int n) {
        this.applyColor(n, 3);
    }

    @Override
    protected MatrixStack createPaintState() {
        return new DynamicMatrixStack(16);
    }

    @Override
    public void drawSegment(final float n, final float n2, final float n3, final float n4) {
        // The slot is read before the modulo, so successive calls use boxes 0, 1, 0, ... and a
        // shape may be reused while its previous paint is still referenced.
        final Box box = this.boxes[this.quadIndex++];
        box.setRect(n, n2, n3, n4);
        box.setChannel(0, this.color);
        box.paint(this, DefaultStyle.IDENTITY, 255);
        this.quadIndex %= 2;
    }

    @Override
    public void drawRect(final float n, final float n2, final float n3, final float n4) {
        final BaseShape baseShape = this.fillRects[this.pointIndex++];
        RenderUtil.setRect(baseShape, n, n2, n3, n4);
        baseShape.setChannel(0, this.color);
        baseShape.paint(this, DefaultStyle.IDENTITY, 255);
        this.pointIndex %= 2;
    }

    @Override
    public void drawRegion(final RasterImage rasterImage, final float n, final float n2, final float n3, final float n4, final int n5, final float n6, final float n7, final float n8, final float n9) {
        // Forwards with the source size reused as the destination size, so the region is drawn
        // unscaled.
        this.drawScaledRegion(rasterImage, n, n2, n3, n4, n5, n6, n7, n3, n4, n8, n9);
    }

    @Override
    public void drawScaledRegion(final RasterImage rasterImage, final float n, final float n2, final float n3, final float n4, final int n5, final float n6, final float n7, final float n8, final float n9, final float n10, final float n11) {
        final RasterRenderer camera = this.camera;
        if (camera != null) {
            camera.render(rasterImage, n, n2, n3, n4, n5, n6, n7, n8, n9, n10, n11, this.colorBuffer);
        }
        else {
            // No camera renderer is set, so a pooled sprite draws the image instead.
            this.drawTextureQuad(rasterImage, n, n2, n3, n4, n5, n6, n7, n8, n9, n10, n11);
        }
    }

    @Override
    public void fillRectangle(final float n, final float n2, final float n3, final float n4) {
        final BaseShape baseShape = this.frameRects[this.lineIndex++];
        RenderUtil.setRect(baseShape, n, n2, n3, n4);
        baseShape.setChannel(0, this.color);
        baseShape.paint(this, DefaultStyle.IDENTITY, 255);
        this.lineIndex %= 2;
    }

    @Override
    protected void setViewport(final int n, final int n2, final int n3, final int n4) {
        super.setViewport(n, n2, n3, n4);
        // Rebuilds target 0's frame for the new viewport and marks the state stale.
        this.redrawTargets();
    }

    @Override
    public void setColorInt(final int currentColor) {
        // Compared against the old color before super stores the new one, so the byte buffer is
        // rewritten only on an actual change.
        if (currentColor != this.color) {
            ColorUtil.writeBytes(currentColor, this.colorFormat, this.colorBuffer, 0);
        }
        super.setColorInt(currentColor);
    }

    public int addPrimitive(final Arc arc, final Transform transform) {
        // Post-increment: the returned slot is the one just filled, and vertexCount ends one
        // higher.
        final int vertexCount = this.vertexCount++;
        this.setPrimitive(vertexCount, arc, transform);
        return vertexCount;
    }

    protected abstract void applyPrimitiveMode(final int p0);

    /**
     * Clears the target: mode bit 1 the color buffer to the given color, bit 2 the depth buffer.
     */
    public abstract void clear(final int color, final int mode);

    protected void setViewportRect2(final int n, final int n2, final int n3, final int n4) {
        // Writes in place into the rect captured from getViewport at construction.
        this.viewportRect.set(n, n2, n3, n4);
    }

    public abstract void drawVertices(final int p0, final VertexArray p1, final short[] p2);

    protected void drawTextureQuad(final RasterImage texture, final float n, final float n2, final float n3, final float n4, final int n5, final float n6, final float n7, final float n8, final float n9, final float n10, final float n11) {
        final Sprite sprite = this.sprites[this.triIndex++];
        sprite.setGeometry(texture, n, n2, n3, n4, n5, n6, n7, n8, n9, n10, n11);
        sprite.paint(this, DefaultStyle.IDENTITY, 255);
        this.triIndex %= 2;
    }
}
