package app.effects;

import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;

public class ScalableSprite extends SceneNode {
	private float scale=1f;

	public ScalableSprite(SceneLayerBase owner, int frameCount, int mode) {
		super(owner, frameCount, mode);
		setAt(2, 128);
	}

	/**
	 * Create a copy of this sprite
	 * @param other
	 */
	public ScalableSprite(ScalableSprite other){
		super(other);
		scale = other.scale;
	}

	/**
	 * Set the scale
	 * @param value
	 */
	private void setScale(float value){
		this.scale = value;
	}

	/**
	 * Get the scale index, limited to total-1
	 * @param total
	 * @return
	 */
	protected final int scaleIndex(int total){
		// The clamp maps a scale of 1 or more to the last index. A scale of 0.5 with total 10
		// gives 5, and a scale of 1 gives 9.
		return Math.min((int)(scale*total), total-1);
	}

	public void setScaleFromRatio(float baseUnit, float diameter, float level) {
		// A level of 0 makes the scale infinite, which scaleIndex clamps to total-1.
		setScale(diameter/level);
	}

	public void onScaleChanged(int scale) {
	}
}
