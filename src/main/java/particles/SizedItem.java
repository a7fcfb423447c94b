/*
 * Particle spawner backed by an ImageFragment whose count it reports; wrapAll builds one spawner
 * per fragment, all with the same life and spawn values.
 */
package particles;

import ads.item.ImageFragment;

public class SizedItem extends ParticleSpawner {
	private final ImageFragment source;

	public SizedItem(float life, int spawn, ImageFragment zSprite) {
		super(life, spawn);
		source = zSprite;
	}
	
	public static SizedItem[] wrapAll(float life, int spawn, ImageFragment[] imgs) {
		SizedItem[] zItems = new SizedItem[imgs.length];
		for (int i = 0;i < imgs.length;i++) {
			zItems[i] = new SizedItem(life, spawn, imgs[i]);
		}
		return zItems;
	}

	@Override
	public final int getCount() {
		return source.getCount(); 
	}

	public final ImageFragment getSource() {
		return source;
	}
}
