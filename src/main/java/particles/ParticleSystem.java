package particles;

import com.nornetor.jmes.math.vec.VecF3D;

import ads.sort.Expirable;
import ads.util.ArrayOps;
import app.geom3d.BoundingBox;
import app.layout.ChannelNode;
import app.layout.ColorUtil;
import app.layout.SceneRenderer;
import app.math.MathUtil;
import app.property.PropertyBag;
import app.scene5.SceneEntity;
import app.scene5.SceneNodes;

/**
 Base particle system.

 Particle data is held in parallel arrays indexed by slot.  A timer of
 {@link Integer#MIN_VALUE} marks a free slot.
 */
public abstract class ParticleSystem extends ChannelNode implements Expirable {
	/**
	 Vertex color format.
	 */
	protected static int vertexColorIndex = -1;
	/**
	 Bytes per particle color.
	 */
	protected static int vertexStride;
	/**
	 Byte index of the alpha channel within a color.
	 */
	protected static int alphaIndex = -1;
	/**
	 * When set, paint hands the renderer premultiplied copies of the colors, and the stored bytes
	 * are left as they are.
	 */
	protected static boolean alphaPremultiplied;
	/**
	 Temporary color buffer.
	 */
	protected static byte[] scratchBytes;


	private SceneEntity texture;
	private float[] positions;
	private float[] velocities;
	private float[] angles;
	private float[] spins;
	private float[] lifetimes;
	/**
	 Age of each particle in milliseconds.
	 */
	private int[] timers;
	private int[] tags;
	private byte[] colors;
	private byte[] groups;
	private short[] counters;
	private byte[] extras;

	/**
	 Number of live particles.
	 */
	private int liveCount;
	/**
	 Milliseconds accumulated towards {@link #emitInterval}.
	 */
	private int emitElapsed;

	/**
	 Y level below which particles are removed.
	 */
	private float cutoff;
	private int timeScale = 1000;
	private int emitInterval = Integer.MIN_VALUE;

	private final ParticleSpawner[] emitters;
	private final int angleMode;
	/**
	 Default particle color.
	 */
	private final byte[] defaultColor;

	/**
	 @return index of the oldest live particle, or -1 if there is none
	 */
	private int findOldestIndex() {
		// Returns the live slot with the largest timer, which is the oldest particle. On a tie the
		// lowest slot wins, and slot 0 is the result when no timer is above 0.
		int idx;

		if (liveCount == 0) {
			idx = -1;
		}
		else {
			int s = 0;
			idx = 0;
			int h = 0;
			int maxT = 0;

			while (s < liveCount) {
				final int z = timers[h];

				if (z != Integer.MIN_VALUE) {
					if (z > maxT) {
						idx = h;
						maxT = z;
					}

					s++;
				}

				h++;
			}
		}

		return idx;
	}


	/**
	 @param angleMode 3 for one angle per particle, 2 for an angle followed by an axis,
	 -1 for no angles
	 */
	ParticleSystem(SceneRenderer sceneRenderer, int sceneNodeOptions, int stateOptions2,
			int freeOptions3, int particleOptions, ParticleSpawner[] emitters, int angleMode,
			int self, int channel) {
		// The static color format is read from the first system constructed; -1 is the
		// not-yet-read marker. All later instances share that format, so defaultColor and every
		// colors array use the same stride.
		super(sceneRenderer, sceneNodeOptions, stateOptions2, freeOptions3);
		set(1);
		setAt(3, 8);

		if (vertexColorIndex == -1) {
			final PropertyBag bag = sceneRenderer.getTrackStage().getContext3().getState();
			vertexColorIndex = bag.getInt("vertexColorFormat");
			vertexStride = ColorUtil.channelCount(vertexColorIndex);
			alphaIndex = ColorUtil.mapChannelIndex(vertexColorIndex, 3);
			alphaPremultiplied = bag.getBoolean("tex2DAlphaPremultiplyPreferred");
			scratchBytes = new byte[vertexStride];
		}

		this.emitters = emitters;
		if (emitters.length > 1) {
			// Flag 0x100 in group 6 allocates groups, so each particle records which emitter made
			// it.
			particleOptions |= 0x100;
		}

		this.angleMode = angleMode;
		// Flags 1 and 32 (positions and timers) are always added, because spawnAt writes both
		// without a null check. Angles are allocated only when an angle mode is given.
		setAt(6, ((angleMode != -1) ? (particleOptions | 4) : particleOptions) | 0x21);
		defaultColor = new byte[vertexStride];
		ColorUtil.writeBytes(self, vertexColorIndex, defaultColor, 0);
		setChannel(0, channel);
	}


	@Override
	public void initialize() {
		super.initialize();
		// Particles are cleared before updateState, so the bounds are reset for an empty system.
		if (liveCount > 0) {
			removeAll();
		}
		updateState();

		// Angles exist only after allocate, so initParticles is skipped before allocation.
		if (this.angles != null) {
			initParticles();
		}
	}

	protected final int[] getTimers() {
		return this.timers;
	}

	protected final byte[] getColors() {
		return this.colors;
	}

	protected final int getDefaultAlpha() {
		return (defaultColor[alphaIndex] & 0xFF);
	}

	public final float getCutoff() {
		return cutoff;
	}

	public final int getTimeScale() {
		return timeScale;
	}

	protected final short[] getCounters() {
		return this.counters;
	}

	protected final byte[] getExtras() {
		return this.extras;
	}

	/**
	 @return particle count
	 */
	public final int getLiveCount() {
		return liveCount;
	}

	public final int getEmitterCount(int h) {
		return emitters[h].getCount();
	}

	public final int getEmitterTotal() {
		return emitters.length;
	}

	@Override
	public final SceneEntity getRootScene() {
		return this.texture;
	}

	/**
	 @return number of particles that can be supported
	 */
	public final int getCapacity() {
		final int[] t = timers;
		// Before allocate there are no slots, so the capacity is 0.
		if (t == null) {
			return 0;
		}
		return t.length;
	}

	/**
	 @return maximum number of particles for the given emitter
	 */
	public int getMaxCount(int emitterIndex) {
		return 0;
	}

	@Override
	protected int initialSize() {
		return 7;
	}

	protected final int getAngleStride() {
		return MathUtil.angleStrideForMode(angleMode);
	}

	protected int getSpinStride() {
		return MathUtil.componentCount(angleMode);
	}

	public final ParticleSpawner getEmitter(int h) {
		return this.emitters[h];
	}

	protected final byte[] getGroups() {
		return this.groups;
	}

	protected final float[] getPositions() {
		return this.positions;
	}

	protected final float[] getVelocities() {
		return this.velocities;
	}

	@Override
	public void setSceneRecursive(SceneEntity e) {
		this.texture = e;
	}

	protected final float[] getLifetimes() {
		return this.lifetimes;
	}

	@Override
	public final boolean isExpired() {
		return containsAnyAt(3, 64) || liveCount == 0;
	}

	protected final float[] getAngles() {
		return this.angles;
	}

	protected final float[] getSpins() {
		return this.spins;
	}

	/**
	 * h must be a live slot. Calling this twice on the same slot decrements liveCount twice and
	 * breaks every scan.
	 */
	public void removeParticle(int h) {
		timers[h] = Integer.MIN_VALUE;
		liveCount--;
		// Removing the last particle resets the bounds through updateState.
		if (liveCount == 0) {
			updateState();
		}
	}

	@Override
	protected void onStateChanged(int time) {
		super.onStateChanged(time);
		if (liveCount > 0) {
			// time is in milliseconds and dt is in seconds, e.g. 16 ms gives 0.016. A particle
			// spawned here starts at 0 and is still aged by this frame's time below.
			spawnEmit(time / 1000f);
		}

		// age live particles
		final int[] t = timers;
		int s = 0;
		int h = 0;
		while (s < liveCount) {
			final int q = t[h];
			if (q != Integer.MIN_VALUE) {
				t[h] = q + time;
				s++;
			}
			h++;
		}

		// periodic bounds update
		final int d = emitInterval;
		if (d != Integer.MIN_VALUE) {
			emitElapsed += time;
			if (emitElapsed >= d) {
				// The overshoot is carried over rather than dropped. For example, an interval of
				// 100 with 130 elapsed leaves 30. At most one bounds update happens per call.
				emitElapsed -= d;
				if (containsAnyAt(2, 4)) {
					markNeedsUpdate();
				}
				else {
					final BoundingBox b = BoundingBox.obtainPooled();
					applyState(b);
					setBoundsNode(b);
					BoundingBox.recyclePool();
				}
			}
		}
	}

	/**
	 Removes all particles, thereby invoking {@link #removeParticle(int)} for each
	 active particle.
	 */
	public void removeAll() {
		int h = 0;
		while (liveCount > 0) {
			// Each removal lowers liveCount, so the loop ends right after the last live slot.
			if (timers[h] != Integer.MIN_VALUE) {
				removeParticle(h);
			}
			h++;
		}
	}

	/**
	 Fades a particle's alpha from its default value at age {@code s} towards zero at age
	 {@code f}, and removes it once it reaches age {@code f}.  Requires each particle to have
	 its own color.
	 */
	protected void fadeParticle(int h, float dt, int s, int f) {
		int k = timers[h];
		if (k >= f) {
			removeParticle(h);
			return;
		}

		final int alpha = alphaIndex;
		final int a = h * vertexStride + alpha;

		if (k >= s) {
			final int doff = (defaultColor[alpha] & 0xFF);
			// This is a linear fade. With default alpha 200, s 1000, f 2000 and age 1500, alpha
			// becomes 200 - 500*200/1000 = 100. f - s is never 0 here, because f <= s sends every
			// age >= s to the removal above.
			colors[a] = (byte)(doff - (k - s) * doff / (f - s));
		}
		else {
			colors[a] = (byte)0xFF;
		}
	}

	/**
	 Called on each update while particles are live.  Use
	 {@link #spawn(float, float, float, float, float, float, float)} to manually create
	 particles.

	 @param dt the duration of this frame, in seconds
	 */
	protected abstract void spawnEmit(float dt);

	/**
	 @param r0 age at which fading starts
	 @param r1 age at which the particle is removed
	 @see #fadeParticle(int, float, int, int)
	 */
	protected void fadeColors(float dt, int r0, int r1) {
		int s = liveCount;
		int h = 0;
		int a = alphaIndex;
		// The default alpha is read before a starts stepping through the particles.
		int doff = (defaultColor[a] & 0xFF);
		// rd is used only when r0 <= q < r1, so it is always positive when divided by.
		int rd = r1 - r0;

		while (s > 0) {
			final int q = timers[h];

			if (q != Integer.MIN_VALUE) {
				s--;

				if (q >= r1) {
					removeParticle(h);
				}
				else if (q >= r0) {
					colors[a] = (byte)(doff - (q - r0) * doff / rd);
				}
				else {
					colors[a] = (byte)0xFF;
				}
			}

			h++;
			// a steps with the slot, so it always points at this slot's alpha byte.
			a += vertexStride;
		}
	}

	/**
	 @return whether flag 64 of group 3 is set or any particle is live
	 */
	public final boolean isAlive() {
		if (containsAnyAt(3, 64)) {
			return true;
		}
		return (liveCount > 0);
	}

	/**
	 Increments each particle's counter.  When a counter reaches {@code trigger2}, it is
	 reset if {@code restart} is set, otherwise the particle is removed.
	 */
	protected void advanceCounters(float dt, int trigger2, boolean restart) {
		final int[] t = timers;
		final short[] k = counters;
		int h = 0;
		int u = 0;
		int s = liveCount;

		while (u < s) {
			final int q = t[h];

			if (q != Integer.MIN_VALUE) {
				u++;
				if (++k[h] == trigger2) {
					if (restart) {
						k[h] = 0;
					}
					else {
						removeParticle(h);
					}
				}
			}

			h++;
		}
	}

	/**
	 Moves each particle by its velocity and adds gravity to its y velocity.
	 Removes any particles under the cutoff.

	 @param dt the duration of this frame
	 */
	protected void integrate2D(float dt, float gravity) {
		final float[] p = this.positions;
		final float[] v = this.velocities;
		int g = 0;
		int u = liveCount;
		int s = 0;
		int h = 0;
		// Gravity is scaled by dt once, outside the loop.
		gravity *= dt;

		while (s < u) {
			final int q = this.timers[h];

			if (q != Integer.MIN_VALUE) {
				s++;
				p[g + 0] += v[g + 0] * dt;
				p[g + 1] += v[g + 1] * dt;
				p[g + 2] += v[g + 2] * dt;
				// lifetimes holds the value spawnAt stores as the bounding radius. The particle
				// goes once its lower edge, y minus radius, falls below the cutoff.
				if (p[g + 1] - lifetimes[h] < cutoff) {
					removeParticle(h);
				}
				else {
					// Gravity is added only to survivors, after the move, so it affects the next
					// frame's position.
					v[g + 1] += gravity;
				}
			}

			g += 3;
			h++;
		}
	}

	/**
	 Moves each particle by its velocity, slows its x velocity by {@code drag} and adds
	 gravity to its y velocity.  Removes any particles under the cutoff.

	 @param dt the duration of this frame
	 */
	protected void integrate3D(float dt, float drag, float gravity) {
		final float[] p = this.positions;
		final float[] v = this.velocities;
		int g = 0;
		int u = liveCount;
		int s = 0;
		int h = 0;
		drag *= dt;
		gravity *= dt;

		while (s < u) {
			final int q = this.timers[h];

			if (q != Integer.MIN_VALUE) {
				s++;
				p[g + 0] += v[g + 0] * dt;
				p[g + 1] += v[g + 1] * dt;
				p[g + 2] += v[g + 2] * dt;
				if (p[g + 1] - lifetimes[h] < cutoff) {
					removeParticle(h);
				}
				else {
					float vx = v[g + 0];

					// Drag moves vx toward 0 without crossing it. For example, vx 0.3 with drag*dt
					// 0.5 becomes 0, not -0.2.
					if (vx < 0) {
						vx += drag;
						if (vx > 0) {
							vx = 0;
						}
					}
					else if (vx > 0) {
						vx -= drag;
						if (vx < 0) {
							vx = 0;
						}
					}

					v[g + 0] = vx;
					v[g + 1] += gravity;
				}
			}

			g += 3;
			h++;
		}
	}

	/**
	 Adds {@code amount} to each particle's lifetime value and removes particles whose
	 value drops to 0 or below.

	 @see #removeParticle(int)
	 */
	protected void decayLifetime(float dt, float amount) {
		int s = liveCount;
		int h = 0;

		while (s > 0) {
			if (timers[h] != Integer.MIN_VALUE) {
				s--;

				// amount is added as given, so it must be negative for values to decay.
				lifetimes[h] += amount;
				if (lifetimes[h] <= 0) {
					removeParticle(h);
				}
			}

			h++;
		}
	}

	/**
	 Updates particle angle states.

	 @param dt the duration of this frame
	 */
	protected void accumulateSpins(float dt) {
		int s = liveCount;
		final int aDelta = getAngleStride();
		int h = 0;
		int g = 0;

		while (s > 0) {
			if (timers[h] != Integer.MIN_VALUE) {
				s--;
				// Only the first value of each slot's angle stride is advanced. In mode 2 the axis
				// components stay fixed.
				angles[g] += spins[h] * dt;
			}

			g += aDelta;
			h++;
		}
	}

	/**
	 Randomly orients particles.

	 @see #randomizeSpins()
	 */
	protected void randomizeAngles() {
		final float[] r = this.angles;
		final int aDelta = getAngleStride();

		if (angleMode == 3) {
			// This fills every slot, free or live, so a reused slot keeps the angle it was given
			// here. 6.2831855F is 2π.
			for (int h = 0; h < r.length; h += aDelta) {
				r[h] = MathUtil.nextUnitFloat() * 6.2831855F;
			}
		}
		else if (angleMode == 2) {
			// angle followed by the three components of the axis
			final VecF3D temp = VecF3D.getTemp();
			// Each pass writes four values (angle, then axis x, y, z), which assumes an angle
			// stride of 4 in this mode.
			for (int h = 0; h < r.length; ) {
				temp.setRandomUnit();
				r[h++] = MathUtil.nextUnitFloat() * 6.2831855F;
				r[h++] = temp.x;
				r[h++] = temp.y;
				r[h++] = temp.z;
			}
			VecF3D.popTemp();
		}
	}

	/**
	 Override to define spin parameters.  Not required if manually specifying particle spin.
	 */
	protected void randomizeSpins() {
	}

	/**
	 @param negPositive negates randomly
	 */
	protected void randomizeSpeeds(float min, float max, boolean negPositive) {
		final float[] v = this.spins;
		float range = max - min;

		if (negPositive) {
			for (int h = 0; h < v.length; h++) {
				float f = MathUtil.nextUnitFloat() * range + min;
				if (MathUtil.nextInt(2) == 0) {
					f = -f;
				}
				v[h] = f;
			}
		}
		else {
			for (int h = 0; h < v.length; h++) {
				v[h] = MathUtil.nextUnitFloat() * range + min;
			}
		}
	}

	/**
	 Updates the inclusion bounds from this node.
	 */
	@Override
	protected BoundingBox combineBounds(BoundingBox toSub, BoundingBox self) {
		applyState(self);
		return self;
	}


	/**
	 The default method calls {@link #randomizeAngles()}, and {@link #randomizeSpins()} if
	 {@link #spins} is not {@code null}.
	 */
	protected void initParticles() {
		randomizeAngles();
		if (spins != null) {
			randomizeSpins();
		}
	}

	/**
	 Updates this node (not the inclusion bounds of this node).
	 */
	protected void updateState() {
		if (containsAnyAt(2, 2048)) {
			// bounds are left as they are
		}
		else if (containsAnyAt(2, 4)) {
			markNeedsUpdate();
		}
		else if (getBoundsNode() != null) {
			setBoundsNode(BoundingBox.ZERO);
		}
	}

	/**
	 Sets the y level below which particles are removed by
	 {@link #integrate2D(float, float)} and {@link #integrate3D(float, float, float)}.
	 */
	public void setCutoff(float f) {
		cutoff = f;
	}

	/**
	 Sets the time scale for this item.  The default is 1000.
	 */
	public final void setTimeScale(int v) {
		timeScale = v;
	}

	public void resizeFor(int emitterIndex, int factor) {
		allocate(getMaxCount(emitterIndex) * factor);
	}

	/**
	 Allocates the per-particle arrays selected by flag group 6 and removes all particles.
	 */
	public void allocate(int maxParticles) {
		// Arrays not selected by group 6 keep their previous contents and length.
		final int v = maxParticles * 3; // (x, y, z)

		if (containsAnyAt(6, 1)) {
			positions = new float[v];
		}
		if (containsAnyAt(6, 2)) {
			velocities = new float[v];
		}
		if (containsAnyAt(6, 16)) {
			lifetimes = new float[maxParticles];
		}
		if (containsAnyAt(6, 4)) {
			angles = new float[getAngleStride() * maxParticles];
		}
		if (containsAnyAt(6, 8)) {
			spins = new float[getSpinStride() * maxParticles];
		}

		if (containsAnyAt(6, 32)) {
			final int[] timers = new int[maxParticles];
			this.timers = timers;
			// All slots start free. liveCount is reset below without calling removeParticle.
			ArrayOps.fillInts(timers, Integer.MIN_VALUE, 0, timers.length);
		}

		if (containsAnyAt(6, 64)) {
			final int[] tags = new int[maxParticles];
			this.tags = tags;
			ArrayOps.fillInts(tags, Integer.MIN_VALUE, 0, tags.length);
		}

		if (containsAnyAt(6, 128)) {
			colors = new byte[vertexStride * maxParticles];
			ColorUtil.writeBytes(getChannel(0), vertexColorIndex, scratchBytes, 0);
			// Every slot starts with the color of channel 0.
			ArrayOps.repeatBytes(colors, scratchBytes, 0, maxParticles);
		}

		if (containsAnyAt(6, 256)) {
			groups = new byte[maxParticles];
		}
		if (containsAnyAt(6, 512)) {
			counters = new short[maxParticles];
		}
		if (containsAnyAt(6, 1024)) {
			extras = new byte[maxParticles];
		}

		liveCount = 0;
		updateState();
	}

	/**
	 Sets {@code b} to the bounds of all live particles, or to zero if there are none.
	 */
	protected void applyState(BoundingBox b) {
		if (liveCount == 0) {
			b.setZero();
		}
		else {
			b.reset();
			drawBounds(b);
		}
	}

	/**
	 Easy particle-spawning method, using the color of channel 0.

	 @return the index of the new particle, or -1 if no particle was created (for example,
	 if the particle-collection was full).
	 */
	public final int spawn(float x, float y, float z, float vx, float vy, float vz, float angle) {
		return spawnAt(x, y, z, vx, vy, vz, angle, getChannel(0), 0, 0, 0);
	}

	/**
	 Creates a particle at the given position with the given velocity.  {@code angle} is
	 stored in {@link #getLifetimes()} and used as the particle's bounding radius.

	 @param self particle color
	 @param cGroup emitter index of the particle
	 @param counter initial counter value
	 @param extra extra per-particle value
	 @return the index of the new particle, or -1 if no particle was created (for example,
	 if the particle-collection was full).
	 */
	public int spawnAt(
			float x, float y, float z,
			float vx, float vy, float vz, float angle,
			int self,
			int cGroup, int counter, int extra
	) {
		// Takes the lowest free slot.
		int h = ArrayOps.indexOfInt(timers, Integer.MIN_VALUE);

		// when full, optionally replace the oldest particle
		if ((h == -1) && (containsAnyAt(3, 16))) {
			// With flag 16 of group 3, a full system drops its oldest particle and reuses that
			// slot.
			h = findOldestIndex();
			removeParticle(h);
		}

		if (h != -1) { // h = slot index
			final int s = h * 3;
			positions[s + 0] = x;
			positions[s + 1] = y;
			positions[s + 2] = z;

			if (velocities != null) {
				velocities[s + 0] = vx;
				velocities[s + 1] = vy;
				velocities[s + 2] = vz;
			}

			if (lifetimes != null) {
				lifetimes[h] = angle;
			}

			timers[h] = 0;

			if (colors != null) {
				ColorUtil.writeBytes(self, vertexColorIndex, scratchBytes, 0);
				System.arraycopy(scratchBytes, 0, colors, h * vertexStride,
					vertexStride);
			}

			if (groups != null) {
				groups[h] = (byte)cGroup;
			}

			if (counters != null) {
				counters[h] = (short)counter;
			}

			if (extras != null) {
				extras[h]= (byte)extra;
			}

			liveCount++;

			if (containsAnyAt(2, 262144)) {
				final BoundingBox self2 = getBoundsNode();
				final BoundingBox child = BoundingBox.obtainPooled();
				// The new particle's bounds are a cube of half-size angle, the same radius
				// drawBounds and the cutoff test use.
				child.setCenterRadius(x, y, z, angle);

				if (self2 != null) {
					if (self2.classifyAgainst(child) != 2) {
						child.extendTo(self2);
						setBoundsNode(child);
					}
				}
				else {
					setBoundsNode(child);
				}

				// Any registered bounds change only grows the box, because the new cube is merged
				// into the existing one.
				SceneNodes.setFlagUpToRoot(getParent(), 2, 65537);
				BoundingBox.recyclePool();
			}
		}

		return h;
	}

	/**
	 @return {@code -1} by default: no particle is spawned
	 */
	public int pickSpawnSlot(int emitterIndex, VecF3D point, float radius) {
		return -1;
	}

	/**
	 Extends {@code b} by a cube around each live particle.
	 */
	protected void drawBounds(BoundingBox b) {
		final float[] p = this.positions;
		// s advances by three for every slot, live or free, so it stays at h * 3.
		for (int s = 0, h = 0, n = 0; n < liveCount; h++) {
			if (timers[h] != Integer.MIN_VALUE) {
				final float x = p[s++], y = p[s++], z = p[s++];
				final float r = lifetimes[h];
				b.extendRange(x - r, y - r, z - r, x + r, y + r, z + r);
				n++;
			}
			else {
				s += 3;
			}
		}
	}


}
