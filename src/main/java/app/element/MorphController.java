package app.element;

import ads.sort.CloneUtil;
import ads.util.ArrayOps;
import ads.view.Element;
import app.pixel.ArrayTypes;
import app.refs.ReferenceSink;

/**
 * Blends the first vertex array of a source appearance with a set of weighted morph targets.
 * @see #setSourceAppearance(VertexBuffer2) 
 */
public class MorphController extends Element implements ReferenceSink
{
	private static float[] sharedWeights;
	private short[] subset;
	private byte componentType;
	private VertexBuffer2 sourceAppearance;
	private VertexBuffer2 cachedAppearance;
	private Object blendBuffer;
	private MorphTarget[] targets;
	private MorphTarget baseTarget;
	private byte lockCount;

	/**
	 * Creates a controller state based on the specified configuration
	 * @param maxCount The number of allocated morph targets.
	 * @param componentType The numerical type used for the blended data.
	 */
	public MorphController(int maxCount, int componentType)
	{
		super(null, 419);
		this.targets = new MorphTarget[maxCount];
		this.componentType = (byte) componentType;
		// Flags 496 cover 16, 32, 64, 128 and 256. Starting with them set makes the first evaluate
		// run a full blend.
		this.baseTarget = new MorphTarget(this.componentType, true);
		set(496);
	}

	/**
	 * Creates a cloned state from a template.
	 * @param src Template to clone.
	 */
	public MorphController(MorphController src)
	{
		// sourceAppearance is shared; the base and each target are cloned, and the cached
		// appearance is cloned when present.
		super(src);
		this.componentType = src.componentType;
		this.sourceAppearance = src.sourceAppearance;
		this.subset = (short[]) ArrayOps.deepCopy(src.subset);
		this.baseTarget = (MorphTarget) CloneUtil.cloneItem(src.baseTarget);
		this.targets = (MorphTarget[]) ArrayOps.copyOf(src.targets, new MorphTarget[src.targets.length]);
		for (int i = 0, len = getTargetCount(); i < len; i++)
		{
			this.targets[i] = (MorphTarget) CloneUtil.cloneItem(src.targets[i]);
		}
		this.cachedAppearance = VertexBuffer2.cloneOrNull(src.cachedAppearance, true);
		this.blendBuffer = ArrayOps.deepCopy(src.blendBuffer);
		this.lockCount = src.lockCount;
	}

	/** Updates each included target's blend offsets and writes the blended final buffer. */
	private void updateBlendedTargets()
	{
		// Reading the cached appearance first may create it, which sets flag 32 and is cleared
		// again below.
		final VertexArray byteBuffer = getCachedAppearance().getInterleavedArray();
		final int maxTargets = getTargetCount();
		Object baseData;
		// Flag 16 means the source changed. The base data, blend buffer and every target's base
		// are rebuilt, so every target slot must be non-null.
		if (containsAny(16))
		{
			final VertexBuffer2 src = this.sourceAppearance;
			VertexArray baseArray = src.getInterleavedArray();
			this.baseTarget.setVertexSource(src);
			this.baseTarget.setWeight(1f);
			baseData = MorphTarget.createTargetBuffer(baseArray, componentType, subset);
			MorphTarget.copyTargetData(baseData, baseArray, componentType, subset, false);
			this.baseTarget.setBaseData(baseData);
			this.blendBuffer = ArrayTypes.newArray(componentType, ArrayOps.lengthOf(baseData));
			final Object resultData = baseTarget.getBlendedData();
			// Each target takes the base's blended data as its own base, so its deltas are taken
			// from the base copy.
			for (int i = 0; i < maxTargets; i++)
			{
				targets[i].setBaseData(resultData);
			}
		}
		else
		{
			baseData = baseTarget.getBaseData();
		}
		// The blend buffer restarts from the base each pass and weighted deltas are added on top.
		// Type 66 arrays are summed as ints, others as floats.
		ArrayOps.copyOf(baseData, blendBuffer);
		clear(496);
		final int nData = ArrayOps.lengthOf(this.blendBuffer);
		// Accumulate results for each target with a non-zero weight...
		boolean needsWrite = true;
		final short vCache = byteBuffer.type;
		for (int i = 0; i < maxTargets; i++)
		{
			MorphTarget target = targets[i];
			if (target.getWeight() != 0f)
			{
				final Object targetData = target.getBlendedData();
				if (subset == null)
				{
					if (vCache == 66)
					{
						final int[] total = (int[]) blendBuffer;
						final int[] cur = (int[]) targetData;
						ArrayOps.addInts(total, cur, 0, nData);
					}
					else
					{
						final float[] total = (float[]) blendBuffer;
						final float[] cur = (float[]) targetData;
						ArrayOps.addFloats(total, cur, 0, nData);
					}
				}
				needsWrite = true;
			}
		}
		// When every weight is zero the unmodified base is written, restoring the base shape.
		if (needsWrite)
		{
			byteBuffer.writeData(0, blendBuffer, 0, byteBuffer.getVertexCount(), componentType);
		}
	}

	public boolean setProperty(int x3Id, float[] values)
	{
		boolean handled = false;
		switch (x3Id) {
			case 107: {
				int len = getTargetCount();
				int max = values.length;
				// Extra weights beyond the target count are ignored, since setWeights reads only
				// getTargetCount() entries.
				if (len <= max)
				{
					setWeights(values);
				}
				else
				{
					// Shorter lists go through a static scratch array shared by all controllers
					// and grown to at least the target count.
					if (sharedWeights == null || sharedWeights.length < len) { sharedWeights = new float[len]; }
					System.arraycopy(values, 0, sharedWeights, 0, max);
					ArrayOps.fillFloats(sharedWeights, 0f, max, len - max);
					setWeights(sharedWeights);
				}
				handled = true;
			}
			break;
		}
		return handled;
	}

	public int evaluate(int time)
	{
		// Always returns 0, whether or not a blend ran.
		if (containsAny(496))
		{
			updateBlendedTargets();
		}
		return 0;
	}

	@Override
	public final void attach(Object r)
	{
		// Pairs with detach: each detach raises lockCount by one and each attach lowers
		// it.
		lockCount--;
	}

	/** Queries the maximum number of states. */
	public final int getTargetCount() { return targets.length; }

	/** Queries the state whose current values are blended for the final result. */
	public final VertexBuffer2 getCachedAppearance()
	{
		if (cachedAppearance == null)
		{
			// Built lazily from the source with the first array converted to componentType;
			// setSourceAppearance drops it again.
			cachedAppearance = VertexBuffer2.setFirstArrayType(sourceAppearance, componentType);
			set(32);
		}
		return cachedAppearance;
	}

	/**
	 * Searches for the specified object among the morph targets.
	 * @param check The instance to compare.
	 * @return The test result. <i>true</i> if this controller holds the specified target.
	 */
	final boolean containsTarget(Object check)
	{
		return targets != null && ArrayOps.indexOfIdentity(targets, check) != -1;
	}

	/**
	 * Defines the reference vertex buffer to use while performing morph calculations.
	 * @param appearance The source data to transform. Not modified.
	 */
	public void setSourceAppearance(VertexBuffer2 appearance)
	{
		sourceAppearance = appearance;
		// Flag 16 makes the next evaluate rebuild the base from this appearance.
		cachedAppearance = null;
		set(16);
	}

	/**
	 * Updates each morph target's blend weight affecting the final vertex buffer.
	 * @param values The new data.
	 */
	public void setWeights(float[] values)
	{
		// Every slot must hold a target and values must hold at least getTargetCount() entries.
		final int targets = getTargetCount();
		for (int i = 0; i < targets; i++)
		{
			final MorphTarget d = this.targets[i];
			d.setWeight(values[i]);
		}
		set(128);
	}

	@Override
	public final void detach(Object r)
	{
		++lockCount;
	}

	@Override
	public Object copy()
	{
		return new MorphController(this);
	}
}
