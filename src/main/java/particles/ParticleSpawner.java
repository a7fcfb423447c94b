package particles;

import ads.render.BitFlags;

/**
 Adds particles.
 */
public abstract class ParticleSpawner extends BitFlags {
	/**
	 * The default lifetime is fixed at construction and returned by getLifetime.
	 */
	protected final float lifetime;

	/**
	 @param v initial flags
	 */
	public ParticleSpawner(float lifetime, int v) {
		this.lifetime = lifetime;
		set(v);
	}


	public abstract int getCount();

	/**
	 @return default item lifetime
	 */
	public final float getLifetime() {
		return lifetime;
	}

}
