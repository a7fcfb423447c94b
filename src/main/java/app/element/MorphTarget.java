package app.element;

import ads.util.ArrayOps;
import ads.view.Element;
import app.pixel.ArrayTypes;

/** Holds state data used for blended interpolation to a goal. */
public class MorphTarget extends Element
{
	private byte componentType;
	private float weight;
	private Object targetData; 
	private Object baseData; 
	private Object blendedData;
	private VertexBuffer2 appearance;
	private short[] subset;

	/**
	 * Creates an empty state.
	 * @param geometryType The format used by the backing coordinate array.
	 * @param base Whether this state is the unblended base state.
	 */
	public MorphTarget(int geometryType, boolean base)
	{
		super(418);
		this.componentType = (byte) geometryType;
		// Base targets carry flag 16, which makes blendTargetData copy the data instead of
		// computing deltas. Every target also starts with 32 and 64 (96) so its first read
		// refreshes and blends.
		if (base) { set(16); }
		set(96);
	}

	/**
	 * Creates a clone of the specified target state.
	 * @param src Template state to clone.
	 */
	public MorphTarget(MorphTarget src)
	{
		// baseData is shared with src; the target and blended buffers are deep copies.
		super(src);
		this.componentType = src.componentType;
		this.weight = src.weight;
		this.appearance = src.appearance;
		if (this.appearance != null) { this.appearance.release(); }
		this.baseData = src.baseData;
		this.targetData = ArrayOps.deepCopy(src.targetData);
		this.blendedData = ArrayOps.deepCopy(src.blendedData);
	}

	static Object createTargetBuffer(VertexArray vbo, int componentType, short[] subset)
	{
		final int totalLength = (subset != null) ? subset.length : vbo.getTotalLength();
		Object targetData = ArrayTypes.newArray(componentType, totalLength);
		return targetData;
	}

	static void copyTargetData(Object targetData, VertexArray src, int componentType, short[] subset, boolean morph)
	{
		if (subset != null)
		{
			// Any non-null subset ends here with an exception, so only whole arrays can be copied.
			throw new IllegalStateException("MorphTargetData.setVertexSubset(): Unimplemented subset functionality!");
		}
		else
		{
			if (componentType == src.type)
			{
				src.fillData(targetData, componentType, 0, src.getVertexCount());
			}
			else
			{
				Object cache = src.getCurrentData();
				ArrayOps.convertArrayInto(
					cache, src.type, targetData, componentType, Util3D.SHORT_CONVERTER
				);
			}
			// Only morph targets (morph == true) get the right shift by 8; base data copied with
			// morph == false keeps its values.
			if (morph && componentType == 66)
			{
				shiftIntColors(targetData);
			}
		}
	}

	private static void shiftIntColors(Object targetData)
	{
		final int[] array = (int[]) targetData;
		ArrayOps.shiftRightInts(array, 8, 0, array.length);
	}

	private void refreshTargetData()
	{
		copyTargetData(this.targetData, this.appearance.getInterleavedArray(), componentType, subset, true);
		clear(32);
		set(64); // Force a mix.
	}

	private static void interpolateData(
		Object lower, Object upper, Object blended, int componentType, float weight)
	{
		int nData;
		if (componentType == 66)
		{
			final int[] lo = (int[]) lower;
			final int[] hi = (int[]) upper;
			final int[] blend = (int[]) blended;
			nData = lo.length;
			// Weight becomes fixed point with 8 fraction bits: 0.5 gives 32768 >> 8 = 128, and 1.0
			// gives 256.
			final int fixedWeight = (int) ((weight * 65536f)) >> 8;
			for (int i = 0; i < nData; i++)
			{
				blend[i] = fixedWeight * (hi[i] - lo[i]);
			}
		}
		else
		{
			final float[] lo = (float[]) lower;
			final float[] hi = (float[]) upper;
			final float[] blend = (float[]) blended;
			nData = lo.length;
			for (int i = 0; i < nData; i++)
			{
				blend[i] = weight * (hi[i] - lo[i]);
			}
		}
	}

	/**
	 * Flag 16 marks the base state, as set in the constructor.
	 */
	private void blendTargetData()
	{
		// The base state copies its data; other targets store weighted deltas from the base.
		if (containsAny(16))
		{
			ArrayOps.copyOf(targetData, blendedData);
		}
		else
		{
			interpolateData(baseData, targetData, blendedData, componentType, weight);
		}
		clear(64);
	}

	/** Queries the assigned base buffer. */
	public final Object getBaseData() { return baseData; }

	/**
	 * Queries the active blended data buffer for the set of vertices to be morphed.
	 * @return The blended data for this morph target.
	 */
	public final Object getBlendedData()
	{
		// The first read allocates the target and blended buffers from the vertex source, so
		// setVertexSource must come first.
		if (blendedData == null)
		{
			setSubset(null);
		}
		if (containsAny(32))
		{
			refreshTargetData();
		}
		if (containsAny(64))
		{
			blendTargetData();
		}
		return blendedData;
	}

	/** Queries the active blend weight. */
	public final float getWeight() { return weight; }

	/** Assigns the active base buffer. */
	public void setBaseData(Object baseData) { this.baseData = baseData; set(64); }

	public void setVertexSource(VertexBuffer2 appearance) { this.appearance = appearance; set(32); }

	/**
	 * blendedData starts as a copy of the fresh target buffer, so both have the same length and
	 * type.
	 */
	public void setSubset(short[] subset)
	{
		this.subset = subset;
		this.blendedData = ArrayOps.deepCopy(this.targetData = createTargetBuffer(appearance.getInterleavedArray(), componentType, subset));
		set(32);
	}

	/** Defines the blending weight for the active buffer. */
	public void setWeight(float weight)
	{
		// Assigning an equal weight leaves flag 64 clear, so no reblend is forced.
		if (weight != this.weight)
		{
			this.weight = weight;
			set(64);
		}
	}

	@Override
	public Object copy()
	{
		return new MorphTarget(this);
	}
}
