package app.geom3d;

import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Sorted sample buffer holding pick state
 */
public class PickState3D extends SortedSampleBuffer
{
	/* temps */
	private final VecF3D tmpPoint = new VecF3D();
	/**
	 * Per-instance scratch, unlike the static scratch the shape classes share.
	 */
	private final VecF3D tmpNormal = new VecF3D();
	
	/* previous state of affairs */
	private int pickedIndex = -1;
	
	
	/**
	 * Constructor
	 */
	public PickState3D()
	{
		/* initial sizes */
		super(4, 4);
	}
}
