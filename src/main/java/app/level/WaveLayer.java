/*
 * Animates two rows of wave particles at heights 60 and 85 that scroll across the bounds and wrap
 * around its edges. When the state changes and no particles are live, onStateChanged lays out a
 * row for each height over the bounds width plus a margin. It also records that width in
 * waveShift. spawnEmit then moves each live particle by its velocity, shifts it by waveShift once
 * it leaves an edge, and rocks group 1 particles with a cosine angle.
 */
package app.level;

import app.effects.AbstractEntityFactoryScene;
import app.effects.BaseRingEntity;
import app.geom3d.BoundingBox;
import app.math.MathUtil;
import ads.item.ImageFragment;
import ads.item.RasterImage;
import particles.SizedItem;

public class WaveLayer extends BaseRingEntity
  {
  /**
   * Index 0 has a heightFactor of 0 and index 1 has a heightFactor of 1.
   */
  private static final float [] WAVE_HEIGHTS = {  60.0f,  85.0f };

  /**
   * Set by each layout and read by spawnEmit as the distance a particle jumps when it wraps.
   */
  private float  waveShift;

  public WaveLayer( AbstractEntityFactoryScene w, int sink, int objID,
                     RasterImage paths,
                     ImageFragment sprites0, ImageFragment sprites1,
                     ImageFragment sprites2,
                     float c, float rsq )
    {
    super( w, sink, objID, 415, new SizedItem[] {
                                            new SizedItem(c, 0, sprites0),
                                            new SizedItem(c, 0, sprites1),
                                            new SizedItem(c, 0, sprites2)},
                                            paths, -1, -1 );
    setAt(2, 2048);
    }

  private void addParticle( int flags, float x, float y, float s, float angle )
    {
    spawnAt( x, y,  0.0f, angle, 0, 0, s, -1, flags, 0, 0 );
    }

  @Override
  public void initialize()
    {
    super.initialize();
    allocate( 32 );
    }

  @Override
  protected void onStateChanged( int sink )
    {
    // The layout runs only when there are no live particles, so repeated state changes do not add
    // extra copies.
    if (getLiveCount() == 0)
      {
      BoundingBox bbox = getBoundsNode();

      float sx = bbox.getSizeX();
      float maxWidth = sx / 10.0f;
      float minWidth = maxWidth / 2.0f;
      // The particles cover the visible width plus a margin on both sides.
      float wrapWidth = sx + maxWidth * 2.0f;
      int length = WAVE_HEIGHTS.length;
      for (int index = 0; index < length; index++)
        {
        // The ratio is 1.2 * sx / (0.225 * sx), about 5.33, so any positive width gives 5 slots.
        // For sx 100: maxWidth 10, minWidth 5, wrapWidth 120 and slotWidth 24.
        int slots = (int) (wrapWidth / (maxWidth * 2.25));
        float heightFactor = ((float) index) / (length - 1);
        float slotWidth = wrapWidth / slots;

        // Each row places at most one small particle, and only when nextInt(slots) returns a value
        // below 1.
        int reserve = 1;
        float advance;
        for (float px = bbox.minX; (px - bbox.minX) < wrapWidth; px += advance)
          {
          float scale;
          int flags;
          float width;
          if (reserve > 0  &&  MathUtil.nextInt(slots) < 1)
            {
            scale = MathUtil.lerp(0.09f, 0.12f, 1.0f - heightFactor);
            reserve--;
            flags = 1;
            width = minWidth;
            }
          else
            {
            width = MathUtil.lerp(minWidth, maxWidth, MathUtil.nextUnitFloat());
            scale = 1.0f;
            flags = 0;
            }
          float size = width * scale;
          // A normal particle advances a full slot (24 in the example), while a small one advances
          // only its scale times the slot; for example, 0.1 * 24 = 2.4.
          advance = scale * slotWidth;
          // Each particle sits at the middle of its advance, jittered by half its size times a
          // signed random value.
          addParticle(flags,  advance / 2.0f + px + 0.5f * size * MathUtil.nextSignedFloat(), WAVE_HEIGHTS[index],
                      size,  MathUtil.lerp(1.0f, 2.0f, 1.0f - heightFactor));
          }
        }

      waveShift = wrapWidth;
      }
    super.onStateChanged( sink );
    }

  @Override
  protected void spawnEmit( float dt )
    {
    //
    // Process the existing particles.
    // Instead of moving particles forever, we recycle them when they go off-screen.
    //
    BoundingBox bbox = getBoundsNode();

    // Collect incoming data.
    int [] timers = getTimers();
    float [] xy = getPositions();
    float [] vxvy = getVelocities();
    float []   angles = getAngles();
    float []   halfWidths = getLifetimes();
    byte []    groups = getGroups();
    int liveCount = getLiveCount();
    int angleStride = getAngleStride();

    // Initialize the particle loop.
    int  pointer = 0;
    int  processed = 0;
    int  ixy = 0;
    int  iangle = 0;
    // Iterate the particles.
    while (processed < liveCount)
      {
      // A timer of Integer.MIN_VALUE marks an empty slot, which is skipped without counting toward
      // liveCount.
      int timer = timers[pointer];

      if (timer != Integer.MIN_VALUE)
        {
        processed++;
        byte group = groups[pointer];
        // Positions and velocities use three floats per particle, x at offset 0 and y at offset 1.
        int x = ixy + 0;
        float vx = vxvy[x];
        float px = xy[x] + vx * dt;
        float halfWidth = halfWidths[pointer];
        // Only a particle that is moving and lies fully past the edge wraps; the y position never
        // wraps.
        if (vx < 0.0f  &&  (px + halfWidth) < bbox.minX)
          px += waveShift;
        else if (vx > 0.0f  &&  (px - halfWidth) > bbox.maxX)
          px -= waveShift;
        xy[x] = px;
        int y = ixy + 1;
        xy[y] += vxvy[y] * dt;
        //
        if (group == 1)
          {
          // The angle swings up to π/30 either way, with one full cycle every 7000 timer units.
          angles[iangle] = ((float) Math.cos((timer % 7000) / 7000.0f * 6.2831855f)) * 0.10471976f;
          }
        }
      // The indexes advance for empty slots too, so they stay aligned with pointer.
      ixy += 3;
      iangle += angleStride;
      pointer ++;
      }
    }
  }
