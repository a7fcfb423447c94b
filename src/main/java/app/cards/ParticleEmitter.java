/*
 * Emits a burst of particles in a quarter-turn fan around a point, and advances them on each
 * frame. Each pickSpawnSlot call runs emitParticles with getMaxCount particles. Each particle
 * starts at a random distance from the origin along a random angle and moves along that same
 * angle. spawnEmit is the per-frame step: it fades colours over the spawn interval, integrates
 * motion, and advances counters for the texture index read in the constructor.
 */
package app.cards;

import com.nornetor.jmes.math.vec.VecF3D;

import app.effects.AbstractEntityFactoryScene;
import app.effects.BaseRingEntity;
import app.math.MathUtil;
import app.physics.joint.Kinematics;

import ads.item.ImageFragment;
import ads.item.RasterImage;

import particles.SizedItem;

public class ParticleEmitter extends BaseRingEntity {
	private final float spreadAngle;
	private final int textureIndex;
	private int spawnIntervalMin = 1200;
	private int spawnIntervalMax = 1800;

	public ParticleEmitter(AbstractEntityFactoryScene factory,
		int typeId,
		int layer,
		RasterImage frames, ImageFragment[] imageParts, float fragments) {
		super(factory, typeId, layer, 671, SizedItem.wrapAll(fragments, 0, imageParts), frames, -1, -1);
		spreadAngle = clampRadius(Float.POSITIVE_INFINITY);
		setCutoff(-3.4028235E38f);
		setAngleRange(-4.712389f, 4.712389f, false);
		textureIndex = imageParts[0].getCount();
	}

	public void emitParticles(VecF3D origin, float size, int count) {
		// The result is unused; the division fails for counts below 6
		int groupSize = count / (count / 6);

		float radius = 0.1F * size;
		float baseSize = 0.075F * size;
		float speed = Kinematics.speedFromRange(0.7853982F, Math.abs(2.0F * spreadAngle), size) * 1.0f;
		int typeCount = this.getEmitterTotal();
		for (int i = 0; i < count; ++i) {
			// Angle is π/4 plus up to π/2, so it lies in [π/4, 3π/4]; a draw of 0.5 gives π/2,
			// with cos 0 and sin 1, so only y moves.
			double angle = 0.7853982F + MathUtil.nextUnitFloat() * 1.5707964F;
			float cosAngle = (float) Math.cos(angle);
			float sinAngle = (float) Math.sin(angle);
			float offsetDist = MathUtil.nextUnitFloat() * radius;
			float speedBias = 0.5f + 0.75f * MathUtil.nextUnitFloat(); // 0.5-1.25

			float spawnX = origin.x + offsetDist * cosAngle;
			float spawnY = origin.y + offsetDist * sinAngle;
			float spawnZ = 0.0f;
			float velX = cosAngle * speedBias * speed;
			float velY = sinAngle * speedBias * speed;
			float velZ = 0.0f;
			int variant = MathUtil.nextInt(typeCount);
			float finalSize = baseSize;
			// Variant 2 spawns at half size: size 10 gives baseSize 0.75, which becomes 0.375.
			if (variant == 2)
				finalSize *= 0.5f;
			spawnAt(spawnX, spawnY, spawnZ, velX, velY, velZ, finalSize, -1, variant, 0, 0);
		}

	}

	@Override
	public int getMaxCount(int index) {
		return 100;
	}

	@Override
	protected void spawnEmit(float delta) {
		fadeColors(delta, spawnIntervalMin, spawnIntervalMax);
		// Second argument is one third of the spread magnitude.
		integrate3D(delta, Math.abs(spreadAngle * 0.33f), spreadAngle);
		advanceCounters(delta, textureIndex, true);
	}

	@Override
	public int pickSpawnSlot(int textureIndex, VecF3D origin, float size) {
		// Emits the full batch of 100 and then returns -1, so no slot index is reported.
		emitParticles(origin, size, getMaxCount(textureIndex));
		return -1;
	}
}
