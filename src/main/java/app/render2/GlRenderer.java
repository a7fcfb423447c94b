/*
 * Issues a 3D scene's GL calls and keeps every piece of GL state in a cached copy.
 * applyPrimitiveMode picks the lights in scope and their count. prepareProgram then uses that
 * count and the flag bits to choose or build the program variant. applyStates points attributes at
 * client-side arrays and drawVertices issues the draw. Each nested uniform class shares one dirty
 * flag or slot with the renderer: enable() or a renderer setter sets it, and disable() uploads the
 * value only while it is set, then clears it.
 */
package app.render2;

import ads.render.FlagUtils;
import app.element.PrimitiveRenderState;
import app.element.Renderer3D;
import app.element.RenderSnapshot;
import app.element.ShapeHolder;
import app.element.Tex2DSprite;
import app.element.Util3D;
import app.element.VertexArray;
import app.geom3d.Rect2D;
import app.layout.ColorUtil;
import app.raster.ColorDefaults;
import app.scene7.ColorStyle;
import app.scene7.LineStyle;
import app.scene7.StrokeStyle;
import app.scene7.TransformNode;
import app.transform.Matrix4;
import app.transform.ScaleTransform;
import app.transform.Transform4;
import buffers.IndexHolder;
import buffers.RenderBase;
import buffers.StridedBufferArray;

import java.nio.Buffer;

/**
 * Caches GL state (current program, attribute pointers, texture bindings, material and light
 * uniforms) so each setter issues GL calls only when its input changes. resetState() and invalidate()
 * bring these caches back in line with GL.
 */
public class GlRenderer extends RenderBase {

	/**
	 * identityMatrix is overwritten by setModelTransform with each computed matrix before upload.
	 * defaultMatrix is uploaded unchanged when there is no transform.
	 */
	private static final float[] identityMatrix = ColorDefaults.getDefault();
	private static final float[] defaultMatrix = ColorDefaults.getDefault();
	/**
	 * Scratch space for the clear color; clear reads its first four entries.
	 */
	private static final float[] zeroVector = ColorUtil.newFloatBuffer(2);
	
	/**
	 * Keeps the texture flag bits and the low three bits of computeFlags. prepareProgram then adds
	 * 0x200 and 0x100 on top.
	 */
	private static final int attribMask = Util3D.TEXTURE_FLAG_MASK | 7;

	protected GlWrapper gl;
	/**
	 * currentMaterial is the material in effect for draws. lastMaterial is the last one whose
	 * parameters were written into lightParams.
	 */
	private TransformNode currentMaterial;
	private TransformNode lastMaterial;
	/**
	 * Set outside this class and consumed once by the next prepareProgram.
	 */
	SceneState pendingProgramCache;
	protected ShaderProgram currentProgram;
	/**
	 * Attribute arrays 0 to enabledAttribCount - 1 are enabled in GL.
	 */
	private int enabledAttribCount;
	private boolean modelMatrixDirty;
	private boolean lightDirty;
	private boolean textureParamsDirty;
	private boolean materialDirty;
	private Matrix4 modelViewMatrix;
	private Matrix4 modelViewProjectionMatrix;
	private Transform4 scratchMatrix;
	/**
	 * One 16-float block per light, indexed by the holder's index and filled by updateTransform.
	 */
	private float[] modelMatrices;
	/** The blocks of modelMatrices of the lights in scope, packed from 0 for u_Lights. */
	private float[] scopedLights;
	/**
	 * Twenty floats uploaded as vec4s by LightUniform. resetState refills them with defaults.
	 */
	private float[] lightParams;
	/**
	 * Number of lights in scope of the current draw (applyPrimitiveMode); it picks the program
	 * variant, whose shader lights that many entries of u_Lights.
	 */
	private int stateBuffer;

	public GlRenderer(TexturedRenderer context) {
		super(context);
		this.modelViewMatrix = new Matrix4();
		this.modelViewProjectionMatrix = new Matrix4();
		this.scratchMatrix = new Matrix4();
		// Indexed by attribute location in applyStates, so every program attribute location must
		// stay below slots.length + 4.
		this.textureUnits = new VertexArray[slots.length + 4];
		// Each holds maxLights blocks of 16 floats, so a holder's index must stay below maxLights.
		this.modelMatrices = new float[maxLights * 16];
		this.scopedLights = new float[maxLights * 16];
		this.lightParams = new float[20];
		
	}

	/**
	 * prepareProgram adds flag 0x200 to the program variant while bound is set.
	 */
	private void setDirtyFlag(boolean bound) {
		this.bound = bound;
	}

	/**
	 * Runs at the start of each 3D scene draw: after the base reset (when one is pending), the
	 * cached stores, attribute pointers and texture bindings are dropped, since drawing outside
	 * the scene (texture uploads, offscreen targets) may have changed GL state since the last one.
	 */
	@Override
	protected void refreshIfDirty(int bits) {
		super.refreshIfDirty(bits);

		// A store that is set is replaced by its matching buffer store, so the next setter
		// compares against that value. A null store stays null.
		if (this.vertexStore != null) {
			this.vertexStore = this.vertexBufferStore;
		}

		if (this.activeStore != null) {
			this.activeStore = this.indexBufferStore;
		}

		if (this.textureStore != null) {
			this.textureStore = this.textureBufferStore;
		}

		// Emptying the per-location cache makes the next applyStates reissue every attribute
		// pointer.
		for (int i = 0; i < this.textureUnits.length; ++i) {
			this.textureUnits[i] = null;
		}

		resetSnapshots();
	}

	/**
	 * A light takes part in the draws that follow when its scope (slot 6) shares a bit with the
	 * given one: -1 for the light pass of flushPrimitives, the mesh's own scope for a mesh.
	 */
	@Override
	protected void applyPrimitiveMode(int scope) {
		int count = 0;
		for (int i = 0; i < this.vertexCount; ++i) {
			final ShapeHolder holder = this.shapeHolders[i];
			// A light with no shape is never visible. For example, with scope 0b0100 a light whose
			// word 6 is 0b0110 is lit, while one with 0b0011 is not; scope -1 matches any nonzero
			// word.
			holder.visible = holder.shape != null && (holder.shape.getWordAt(6) & scope) != 0;
			if (holder.visible)
				++count;
		}
		this.stateBuffer = count;
		// The set of visible lights may have changed, so ColorUniform must repack and upload on
		// its next disable().
		this.modelMatrixDirty = true;
	}

	/** Copies the blocks of the visible lights to the front of scopedLights, in light order. */
	private void packScopedLights() {
		// For example, if only lights 0 and 2 are visible, block 0 goes to floats 0-15 and block 2
		// to floats 16-31. Later entries keep old data, which the variant for a count of 2 does
		// not read.
		for (int i = 0, n = 0; i < this.vertexCount; ++i) {
			if (this.shapeHolders[i].visible)
				System.arraycopy(this.modelMatrices, i * 16, this.scopedLights, n++ * 16, 16);
		}
	}

	@Override
	protected void updateTransform(ShapeHolder holder, Transform4 transform) {
		((GlState) holder.shape).writeVertexData(transform, this.modelMatrices, holder.index * 16);
		// The light block changed, so ColorUniform uploads it again.
		this.modelMatrixDirty = true;
	}

	@Override
	protected void resetState() {
		super.resetState();
		// Bit 64 of getBits turns dithering on; otherwise it is off.
		final int v = getBits();
		final GlWrapper gl = this.gl;
		// GL_DITHER
		if (FlagUtils.containsAny(v, 64))
			gl.glEnable(3024);
		else
			gl.glDisable(3024);
		gl.glDisable(GlWrapper.GL_SCISSOR_TEST);
		// primed mirrors the scissor test just disabled, so setClipBounds knows to enable it
		// again.
		primed = false;
		setPrimitiveMode(-1);
		// With no material, variants carry flag 0x200, the same as applyMaterial(null).
		this.bound = true;
		this.currentMaterial = this.lastMaterial = null;
		// Forgets both materials and marks the default light parameters for upload.
		VertexColorState.writeDefaults(this.lightParams);
		this.lightDirty = true;
		// Nulling the stores after the GL reset calls makes the next setter with a non-null store
		// apply it in full.
		this.activeStore = null;
		DepthBlendState.resetGlState(gl);
		this.vertexStore = null;
		CullState.resetCulling(gl);
		this.textureStore = null;
		this.materialDirty = true;
		resetSnapshots();
		// Must stay paired with stateIndex = 0 below, because bindTextures skips glActiveTexture
		// when stateIndex already matches the unit.
		gl.glActiveTexture(GlWrapper.GL_TEXTURE0);
		this.stateIndex = 0;
		// GL_STENCIL_TEST
		gl.glDisable(2960);
		// With no current program, setProgram calls use() on the next program. The next
		// setActiveAttribs counts enabled arrays from location 0.
		this.currentProgram = null;
		this.enabledAttribCount = 0;
	}

	public final GlWrapper getGl() {
		return this.gl;
	}

	/**
	 * Uses the cached variant for the current light count if it is loaded; otherwise builds one
	 * with the flags. For example, masked bits 0x3 with bound set and a color style give 0x303.
	 * currentProgram must be non-null by the last line, so the first call after resetState needs a
	 * pending cache.
	 */
	protected void prepareProgram() {
		final SceneState pending = this.pendingProgramCache;
		if(pending != null) {
			this.pendingProgramCache = null;
			final int stateBuffer = this.stateBuffer;
			ShaderProgram state = pending.getStoredState(stateBuffer);
			if (state == null || !state.isLoaded()) {
				int flags = computeFlags() & attribMask;
				if (this.bound)
					flags |= 0x200;
				if(pending.getColorStyle() != null)
					flags |= 0x100;
				state = pending.obtainState(this, flags, stateBuffer);
			}
			setProgram(state);
		}
		flushPendingState();
		this.currentProgram.disableAttributes();
	}

	void setTextureState(StrokeStyle state) {
		// state must be a DepthBlendState. Its GL state is applied only when it differs from the
		// cached one.
		if (state != this.activeStore) {
			((DepthBlendState) state).applyState(this);
			this.activeStore = state;
		}
	}

	/**
	 * This only records the store; MaterialUniform reads it as a FogState when it uploads.
	 */
	void setShadingState(ColorStyle state) {
		if (state != this.textureStore) {
			this.textureStore = state;
			this.materialDirty = true;
		}
	}

	protected void setGl(GlWrapper gl) {
		this.gl = gl;
	}

	void applyMaterial(TransformNode material, float scale) {
		VertexColorState state = (VertexColorState) material;
		// A scale change on the same material still counts as a change.
		boolean scaleChanged = state != null && state.setScale(scale);
		final TransformNode currentMaterial = this.currentMaterial;
		if (state != currentMaterial || scaleChanged) {
			final boolean currentNull = currentMaterial == null;
			// Clearing the material sets bound but leaves lightParams and lastMaterial as they
			// are.
			if (state == null)
				setDirtyFlag(true);
			else {
				boolean lastSame = state == this.lastMaterial;
				// Parameters are rewritten only when coming from no material, when switching to
				// one other than the last written, or when the scale changed. writeParams is told
				// whether it is that last one.
				if (currentNull || !lastSame || scaleChanged) {
					final boolean b = state.isEnabled();
					setDirtyFlag(b);
					state.getMatrix(this.lightParams, lastSame);
					// lightDirty follows the inverse of isEnabled, so LightUniform uploads the new
					// parameters only when the material reports disabled.
					this.lightDirty = !b;
					this.lastMaterial = state;
				}
			}
			this.currentMaterial = state;
		}
	}

	@Override
	public void clear(int color, int mode) {
		// Mode bit 1 clears color (GL_COLOR_BUFFER_BIT, 16384) with the given color, and bit 2
		// clears depth (GL_DEPTH_BUFFER_BIT, 256). Mode 3 gives 16640, and mode 0 calls
		// glClear(0).
		int bits = 0;
		final GlWrapper gl = this.gl;
		if ((mode & 1) != 0) {
			bits = 16384;
			final float[] v = zeroVector;
			ColorUtil.readFloats(color, 2, v, 0);
			gl.glClearColor(v[0], v[1], v[2], v[3]);
		}
		if ((mode & 2) != 0)
			bits |= 256;
		gl.glClear(bits);
	}

	/**
	 * A scale with nonzero flags wins. With no matrix, its own matrix is uploaded. Otherwise it is
	 * applied on a copy of the matrix: the translation when flag bit 1 is set, and a uniform scale
	 * when the scale is not 1. With no usable scale, a null matrix or one with flags 0 uploads
	 * defaultMatrix.
	 */
	void setModelTransform(int location, Transform4 matrix, ScaleTransform scale) {
		final GlWrapper gl = this.gl;
		if (scale != null) {
			final int scaleFlags = scale.getFlags();
			if (scaleFlags != 0) {
				if (matrix == null)
					scale.getMatrix(identityMatrix, 1);
				else {
					final Transform4 scratchMatrix = this.scratchMatrix;
					scratchMatrix.applyTransform(matrix);
					if ((scaleFlags & 1) != 0)
						scratchMatrix.translateBy(0, scale.translateX, scale.translateY, scale.translateZ);
					float scaleValue = scale.scale;
					if (scaleValue != 1f)
						scratchMatrix.scaleBy(0, scaleValue, scaleValue, scaleValue);
					scratchMatrix.getMatrix(identityMatrix, 1);
				}
				gl.uniformMatrix4fv(location, identityMatrix);
				return;
			}
		}
		if (matrix == null || matrix.getFlags() == 0)
			gl.uniformMatrix4fv(location, defaultMatrix);
		else {
			float[] m = identityMatrix;
			matrix.getMatrix(m, 1);
			gl.uniformMatrix4fv(location, m);
		}
	}

	@Override
	protected void applyStates(StridedBufferArray[] vertexArrays, ScaleTransform transformState,
			ScaleTransform[] texMatrices) {
		// A bound array buffer would make the pointers below count as offsets into it, so it is
		// unbound first.
		if(this.indexPair[0] != 0)
			bindBufferTarget(0, 0);
		final ShaderProgram prog = this.currentProgram;
		final int[] locations = prog.attribLocations;
		final int[] usages = prog.attribUsages;
		// drawVertices reads this count for non-indexed draws, so applyStates must run before it.
		drawVertexCount = vertexArrays[0].getVertexCount();
		final GlWrapper gl = this.gl;
		// Each program attribute takes the next array whose state equals its usage, scanning
		// forward only. vertexArrays must therefore hold a match for every usage in program order,
		// or j runs past the end. For example, usages {A, C} against arrays {A, B, C} use arrays 0
		// and 2.
		for (int i = 0, j = 0; i < locations.length; ++i) {
			int il = locations[i];
			while (usages[i] != vertexArrays[j].getState())
				++j;
			final StridedBufferArray bArray = vertexArrays[j++];
			// Pointers are reissued only when the array at that location changed since the last
			// reset.
			if (bArray != this.textureUnits[il]) {
				gl.vertexAttribPointerBuffer(il, bArray.getComponentCount(), bArray.glDataType,
						bArray.containsAny(32), bArray.stride3, ((Buffer) bArray.byteBuffer).rewind());
				this.textureUnits[il] = bArray;
			}
		}
		setTransformState(transformState, texMatrices);
	}

	void setLightingState(LineStyle state) {
		// A null state resets culling; any other state must be a CullState.
		if(state != this.vertexStore) {
			if (state == null)
				CullState.resetCulling(this.gl);
			else
				((CullState) state).apply(this.gl);
			this.vertexStore = state;
		}
	}

	protected void setProgram(ShaderProgram pc) {
		if (pc != this.currentProgram) {
			// A null program is recorded without any GL call.
			if ((this.currentProgram = pc) != null)
				pc.use(this);
		}
	}

	protected void resetSnapshots() {
		for (int i = this.slots.length - 1; i >= 0; --i)
			this.slots[i].reset();
	}

	public void bindTextures(Tex2DSprite[] textures) {
		for (int i = 0; i < this.slots.length; ++i) {
			RenderSnapshot snap = this.slots[i];
			// A null array clears every unit's descriptor; otherwise the array must hold at least
			// slots.length entries.
			Tex2DSprite desc = textures == null ? null : textures[i];
			// An unchanged sprite leaves the unit alone. visible and dirty make
			// TextureTransformUniform and TextureMatrixUniform upload again.
			if (snap.sprite != desc) {
				if (desc == null) {
					snap.material = null;
					snap.visible = true;
					snap.dirty = true;
				} else {
					Transform4 ts = (Transform4) desc.getOrCreateTransform();
					if (snap.material != ts) {
						snap.material = ts;
						snap.visible = true;
					}
					final float[] uvs = desc.getUvCoords();
					if (snap.uvBuffer != uvs) {
						snap.uvBuffer = uvs;
						snap.dirty = true;
					}
					// The active unit changes only when a texture is bound, and stateIndex mirrors
					// it.
					if (i != stateIndex) {
						this.gl.glActiveTexture(GlWrapper.GL_TEXTURE0 + i);
						this.stateIndex = i;
					}
					PrimitiveRenderState state = desc.getOrCreateState();
					if (state != snap.primitive) {
						// A state not yet uploaded (flag 32 clear) gets its GL texture through the
						// system before its index is bound.
						if (!state.containsAll(32))
							this.system.addCompleted(state);
						this.gl.glBindTexture(GlWrapper.GL_TEXTURE_2D, ((IndexHolder) state).index);
						snap.primitive = state;
					}
				}
				snap.sprite = desc;
			}
		}
	}

	protected void setActiveAttribs(int length) {
		int old = this.enabledAttribCount;
		// For example, going from 5 to 3 disables 3 and 4, and going from 3 to 5 enables 3 and 4.
		// Arrays are always counted from location 0.
		if (length < old) {
			for (int i = length; i < enabledAttribCount; ++i) {
				this.gl.disableVertexAttribArray(i);
			}
		} else {
			for (int i = old; i < length; ++i) {
				this.gl.enableVertexAttribArray(i);
			}
		}
		this.enabledAttribCount = length;
	}

	@Override
	public void setClipBounds(float x, float y, float width, float height) {
		super.setClipBounds(x, y, width, height);
		Rect2D rect = getViewport();
		// A clip the same size as the viewport turns the scissor off, whatever its position. For
		// example, with a viewport height of 600, y 100 and height 200 give a scissor y of 600 -
		// 300 = 300.
		if (width != rect.width || height != rect.height) {
			// scissor origin is bottom-left
			y = y + height;
			y = rect.height - y;
			final GlWrapper gl = this.gl;
			if (!this.primed) {
				gl.glEnable(GlWrapper.GL_SCISSOR_TEST);
				primed = true;
			}
			gl.glScissor((int) x, (int) y, (int) width, (int) height);
		} else if (this.primed) {
			gl.glDisable(GlWrapper.GL_SCISSOR_TEST);
			primed = false;
		}
	}

	@Override
	protected void markBuffersDirty(int a) {
		// Ignores its argument and makes every slot's uv array upload again.
		for (int i = 0, s = slots.length; i < s; ++i)
			slots[i].dirty = true;
	}

	@Override
	protected void setViewport(int x, int y, int width, int height) {
		super.setViewport(x, y, width, height);
		gl.glViewport(x, y, width, height);
	}

	@Override
	public void drawVertices(int mode, VertexArray indices, short[] partVertexCounts) {
		prepareProgram();
		int size;
		// Unbinds the element buffer so glDrawElements reads indices from the client buffer.
		if (this.indexPair[1] != 0)
			bindBufferTarget(1, 0);
		final GlWrapper gl = this.gl;
		if (indices == null) {
			mode = GlEnums.PRIMITIVE_MODES[mode];
			if (partVertexCounts == null)
				gl.glDrawArrays(mode, 0, this.drawVertexCount);
			else {
				for (int i = 0, offset = 0, parts = partVertexCounts.length; i < parts; ++i) {
					// Part sizes are unsigned 16-bit, so (short) -1 counts as 65535. Empty parts
					// are skipped and move the offset by zero.
					size = partVertexCounts[i] & 0xffff;
					if (size > 0)
						gl.glDrawArrays(mode, offset, size);
					offset += size;
				}
			}
		} else {
			StridedBufferArray sbb = (StridedBufferArray) indices;
			Buffer b = ((Buffer) sbb.byteBuffer).rewind();
			final int iType = sbb.glDataType;
			if (partVertexCounts == null)
				gl.glDrawElements(GlEnums.PRIMITIVE_MODES[mode], indices.getTotalLength(), iType, b);
			else {
				int i, offset;
				for (i = 0, offset = 0, size = partVertexCounts.length; i < size; ++i) {
					// Positions are in bytes. For example, short indices with parts {3, 6} draw
					// from byte 0 and then byte 6.
					b.position(offset);
					int p = partVertexCounts[i] & 0xffff;
					if (p > 0)
						gl.glDrawElements(GlEnums.PRIMITIVE_MODES[mode], p, iType, b);
					// byte offset: one byte per index for unsigned bytes, two otherwise
					offset += p * (iType == GlWrapper.GL_UNSIGNED_BYTE ? 1 : 2);
				}
			}
		}
	}

	/**
	 * Uploads the fog mode, values and color of textureStore, which must be a FogState, after
	 * setShadingState or enable() marks them.
	 */
	public class MaterialUniform extends ShaderAttribute {
		private int valuesLocation;
		private int colorLocation;

		public MaterialUniform(int modeLoc, int valuesLoc, int colorLoc) {
			super(modeLoc);
			this.valuesLocation = valuesLoc;
			this.colorLocation = colorLoc;
		}

		@Override
		public void enable() {
			materialDirty = true;
		}

		@Override
		public void disable() {
			if (materialDirty) {
				FogState fog = (FogState) textureStore;
				gl.uniform1i(location, fog.getMode());
				gl.uniform1fv(valuesLocation, fog.fogValues);
				gl.uniform3fv(colorLocation, fog.tempVec);
				materialDirty = false;
			}
		}
	}

	/**
	 * Uploads the alpha of activeStore as a float when marked.
	 */
	public class TextureUniform extends ShaderAttribute {
		public TextureUniform(int location) {
			super(location);
		}

		@Override
		public void enable() {
			textureParamsDirty = true;
		}

		@Override
		public void disable() {
			if (textureParamsDirty) {
				gl.uniform1f(location, activeStore.getAlpha());
				textureParamsDirty = false;
			}
		}
	}

	/**
	 * Uploads lightParams as vec4s when lightDirty is set by enable(), resetState or
	 * applyMaterial.
	 */
	public class LightUniform extends ShaderAttribute {
		public LightUniform(int location) {
			super(location);
		}

		@Override
		public void enable() {
			lightDirty = true;
		}

		@Override
		public void disable() {
			if (lightDirty) {
				gl.uniform4fv(location, lightParams);
				lightDirty = false;
			}
		}
	}

	/**
	 * Repacks the visible lights and uploads scopedLights whenever the light set or a light block
	 * changed.
	 */
	public class ColorUniform extends ShaderAttribute {
		public ColorUniform(int location) {
			super(location);
		}

		@Override
		public void enable() {
			modelMatrixDirty = true;
		}

		@Override
		public void disable() {
			if (modelMatrixDirty) {
				packScopedLights();
				gl.uniform4fv(location, scopedLights);
				modelMatrixDirty = false;
			}
		}
	}

	/**
	 * Shares needsUpdate with ModelViewUniform, so whichever runs first rebuilds modelViewMatrix
	 * and forces the projected matrix to be recomposed here.
	 */
	public class ProjectionUniform extends ShaderAttribute {
		public ProjectionUniform(int location) {
			super(location);
		}

		@Override
		public void enable() {
			dirty = true;
		}

		@Override
		public void disable() {
			if (needsUpdate) {
				modelViewMatrix.applyTransform(positionStack);
				modelViewMatrix.composeWith(0, matrixData);
				needsUpdate = false;
				dirty = true;
			}
			if (dirty) {
				modelViewProjectionMatrix.applyTransform(modelViewMatrix);
				modelViewProjectionMatrix.composeWith(1, vertexData);
				dirty = false;
				setModelTransform(location, modelViewProjectionMatrix, currentTexture);
			}
		}
	}

	/**
	 * Rebuilds modelViewMatrix from positionStack and matrixData, uploads it, and marks the
	 * projected matrix for recomposition.
	 */
	public class ModelViewUniform extends ShaderAttribute {
		public ModelViewUniform(int location) {
			super(location);
		}

		@Override
		public void enable() {
			needsUpdate = true;
		}

		@Override
		public void disable() {
			if (needsUpdate) {
				modelViewMatrix.applyTransform(positionStack);
				modelViewMatrix.composeWith(0, matrixData);
				needsUpdate = false;
				dirty = true;
				setModelTransform(location, modelViewMatrix, currentTexture);
			}
		}
	}

	/**
	 * Uploads cacheCoords as vec4s when marked.
	 */
	public class FogUniform extends ShaderAttribute {
		public FogUniform(int location) {
			super(location);
		}

		@Override
		public void enable() {
			modified = true;
		}

		@Override
		public void disable() {
			if (modified) {
				gl.uniform4fv(location, cacheCoords);
				modified = false;
			}
		}
	}

	/**
	 * Writes its fixed integer on every enable(); disable() has nothing pending.
	 */
	public class ConstantUniform extends ShaderAttribute {
		private final int value;

		public ConstantUniform(int facility, int value) {
			super(facility);
			this.value = value;
		}

		@Override
		public void enable() {
			gl.uniform1i(location, value);
		}

		@Override
		public void disable() {
			// No-op
		}
	}

	/**
	 * Uploads the slot's uv array, which bindTextures marks whenever it changes.
	 */
	public class TextureMatrixUniform extends ShaderAttribute {
		private final RenderSnapshot slot;

		public TextureMatrixUniform(int location, int index) {
			super(location);
			this.slot = slots[index];
		}

		@Override
		public void enable() {
			slot.dirty = true;
		}

		@Override
		public void disable() {
			RenderSnapshot ts = this.slot;
			if (ts.dirty) {
				gl.uniform4fv(location, ts.uvBuffer);
				this.slot.dirty = false;
			}
		}
	}

	/**
	 * Uploads the slot's transform, with its effect, through setModelTransform when bindTextures
	 * or enable() marks it.
	 */
	public class TextureTransformUniform extends ShaderAttribute {
		private final RenderSnapshot slot;

		public TextureTransformUniform(int location, int index) {
			super(location);
			this.slot = slots[index];
		}

		@Override
		public void enable() {
			slot.visible = true;
		}

		@Override
		public void disable() {
			RenderSnapshot ts = this.slot;
			if (ts.visible) {
				setModelTransform(location, ts.material, ts.effect);
				this.slot.visible = false;
			}
		}
	}
}
