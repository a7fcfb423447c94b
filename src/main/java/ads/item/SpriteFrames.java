package ads.item;

import app.anim.KeyframeTrack;
import app.geom3d.Rect2D;
import app.layout.Graphics;
import app.pixel.Atlas;
import app.resid.ResourceIds;
import app.resource.ResourceBank;

public class SpriteFrames extends KeyframeTrack {
  /**
   * Section order matters. unpackSprites reads sections 1 to 3 by index, and setFirstEntry writes
   * sections 0 and 1.
   */
  public static Atlas buildContainer(short[] font_container, short[] glyph_atlas_data, short[] atlas_data, short[] sprite_sets_data) {
    Atlas ac = new Atlas();
    ac.addSection(font_container);
    ac.addSection(glyph_atlas_data);
    ac.addSection(atlas_data);
    ac.addSection(sprite_sets_data);
    return ac;
  }

  public static SpriteFrames[] unpackSprites(Atlas ac) {
    // Section 1 is the decoder's second argument and section 2 its first.
    short[] pbc = ac.getSection(1);
    short[] crs = ac.getSection(2);
    short[] sc = ac.getSection(3);
    int i = 0;
    SpriteFrames[] ret;
    {
      CommandSprite decoder = new CommandSprite(crs, pbc);
      // Section 3 starts with the sprite count. Each following word is the header offset of one
      // sprite within that same array.
      ret = new SpriteFrames[sc[i++]];
      for (int j = 0; j < ret.length; j++) {
        ret[j] = new SpriteFrames(sc, sc[i++], decoder);
      }
    }
    return ret;
  }
  /**
   * Header and entry words of this sprite.
   */
  private short[] data;
  private int offset;

  private CommandSprite decoder;

  // 1 for a fixed frame spacing, 2 when each entry is followed by its own offset
  private int stride;

  /**
   * Reads a sprite whose header starts at {@code offset} in {@code container}:
   * two id words, the mode, the default value, the frame count, the frame
   * spacing (-2 when each frame stores its own offset), then the frame entries.
   * 
   * @param container
   * @param offset
   * @param decoder
   */
  public SpriteFrames(short[] container, int offset, CommandSprite decoder) {
    // Header words from offset: 0 and 1 id, 2 mode, 3 default, 4 frame count, 5 spacing, 6 onward
    // entries.
    super(1);
    this.data = container;
    this.offset = offset;
    this.decoder = decoder;
    this.setMode(container[this.offset + 2]);
    int frame_count = this.getCount();
    // -2 means each frame stores its own offset
    int pitch = this.getSpacing();
    // allocate a track
    this.allocate(frame_count);
    // determine step factor
    this.stride = (pitch == -2 ? 2 : 1);
    // Keys are cumulative start times. With spacing 5, three frames get keys 0, 5 and 10. With -2,
    // each key is the sum of the offsets of the frames before it.
    for (int i = 0, cp = 0; i < frame_count; i++) {
      // extract time stamp
      this.keys[i] = cp;
      if (pitch == -2)
        cp += this.getFrameOffset(i);
      else
        cp += pitch;
    }
    this.setDefault(this.getWidth());
    this.setNameHash(getHeader());
  }

  /**
   * Stores the given id at index 1 of the first two sections.
   * @param ac
   * @param gnf_id
   */
  public static void setFirstEntry(Atlas ac, int gnf_id) {
    short[] pbc = ac.getSection(0);
    short[] pbc2 = ac.getSection(1);
    // The cast keeps only the low 16 bits of the id.
    pbc[1] = (short) gnf_id;
    pbc2[1] = (short) gnf_id;
  }

  private int getWidth() {
    return (int) data[this.offset + 3];
  }

  private final int getFrameOffset(int v) {
    // The stored offset sits one word after the entry. With offset 10, stride 2 and frame 3, the
    // entry is at 22 and its offset at 23.
    return data[this.offset + 2 + 4 + 1 + (v * this.stride)];
  }

  /**
   * -2 indicates a list of offsets, rather than a fixed stride.
   */
  private final int getSpacing() {
    return data[this.offset + 2 + 3];
  }

  /**
   * Gets the id packed from the first two header words.
   */
  private int getHeader() {
    return ResourceIds.pack(data[this.offset + 0], data[this.offset + 1]);
  }

  /**
   * Gets the number of frames stored in this sprite
   */
  private final int getCount() {
    return data[this.offset + 2 + 2];
  }

  /**
   * Gets the entry stored for the given frame.
   * @param v
   */
  private final int getEntry(int v) {
    // The stride is 2 when offsets are interleaved, so entries sit every other word.
    int ret = data[this.offset + 2 + 4 + (v * this.stride)];
    return ret;
  }

  public void drawFrame(Graphics t2d, ResourceBank bm, int iFrame, float fTopX, float fTopY) {
    int idx = this.getEntry(iFrame);
    decoder.draw(t2d, bm, idx, fTopX, fTopY);
  }

  /**
   * Passes the entry of the given frame to the decoder together with the rectangle.
   * @param scm
   * @param rc
   */
  public final void paintFrame(int scm, Rect2D rc) {
    decoder.drawLines(this.getEntry(scm), rc);
  }
}
