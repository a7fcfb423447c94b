/*
 * Abstract base for images owned by an ImageLoader; it keeps width, height, bit depth and a use
 * counter, while subclasses supply pixels as ints through getPixels. readPixels optionally
 * premultiplies those ints, and toBytes packs them into bytes. nextDrawable counts a use before
 * asking the subclass for a Graphics.
 */
package ads.item;

import ads.view.Element;
import app.geom3d.HasAspectRatio;
import app.layout.ColorUtil;
import app.layout.Graphics;

public abstract class RasterImage extends Element implements HasAspectRatio {
  private short useCount;
  protected int width;
  protected int height;

  private int bitDepth;

  protected RasterImage(ImageLoader image_owner, int bit_depth) {
    super(image_owner, 102);
    setBitDepth(bit_depth);
  }

  /**
   * useCount is not taken from the source, so a copy starts at zero uses.
   */
  protected RasterImage(RasterImage i) {
    super(i);
    this.width = i.width;
    this.height = i.height;
    this.bitDepth = i.bitDepth;
  }

  /** Flips the rows of the given byte array vertically, in place.
     * 
     * @param blk the pixel data
     * @param scanline_stride row length, multiplied by dat_size to get the row size in bytes
     * @param line_count number of rows
     * @param dat_size multiplied by scanline_stride to get the row size in bytes
     */
  public static void flipRows(byte[] blk, int scanline_stride, int line_count, int dat_size) {
    // Rows are swapped from both ends toward the middle; e.g. stride 4 and dat_size 3 give 12-byte
    // rows, and with 5 rows bottom_offset starts at 48.
    int row_span = dat_size * scanline_stride;
    int top_offset = 0;
    int bottom_offset = ((line_count - 1) * row_span) + 0;
    byte[] swap = new byte[row_span];
    // Only line_count / 2 swaps run, so with an odd count the middle row stays in place and with
    // one or zero rows nothing moves.
    for (int i = 0; i < line_count / 2; i++) {
      System.arraycopy(blk, top_offset, swap, 0, row_span);
      System.arraycopy(blk, bottom_offset, blk, top_offset, row_span);
      System.arraycopy(swap, 0, blk, bottom_offset, row_span);
      top_offset += row_span;
      bottom_offset -= row_span;
    }
  }

  @Override
  public final float getAspectRatio() {
    // The ratio is height over width in float, so a zero width yields infinity or NaN rather than
    // an exception.
    return (float) height / (float) width;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  protected abstract Graphics createDrawable();

  @Override
  public final float getInverseAspectRatio() {
    return (float) width / (float) height;
  }

  public int getBitDepth() {
    return bitDepth;
  }

  protected final ImageLoader getImageLoader() {
    return (ImageLoader) getOwner();
  }

  public final int getHeight() {
    return height;
  }

  public RasterImage getSelf() {
    return this;
  }

  public final byte[] toBytes(int bytesPerPixel, boolean premultiplyAlpha) {
    int[] argb = this.readPixels(bytesPerPixel, premultiplyAlpha);
    // A size of 2 is routed to the RGBA byte packer instead of the general one.
    if (bytesPerPixel == 2) {
      return ColorUtil.intsToRgbaBytes(argb);
    }
    byte[] ret = ColorUtil.intsToBytes(argb, bytesPerPixel);
    return ret;
  }

  public abstract int[] getPixels();

  public int[] readPixels(int bytesPerPixel, boolean premultiplyAlpha) {
    int[] argb = this.getPixels();
    // Premultiplication changes the array getPixels returned, in place.
    if (premultiplyAlpha)
      ColorUtil.premultiplyAlpha(argb);
    return argb;
  }

  public byte[] getRawBytes() {
    return null;
  }

  public final int getUseCount() {
    return this.useCount;
  }

  public final int getWidth() {
    return width;
  }

  /**
   * useCount is a short, so past 32767 increments it wraps to a negative value.
   */
  public void incrementUse() {
    useCount++;
  }

  public final boolean hasAlpha() {
    // Reports alpha unless flag 32 is set without flag 128.
    return (!containsAny(32) || containsAny(128));
  }

  public boolean isDirect() {
    return true;
  }

  public Graphics nextDrawable() {
    this.incrementUse();
    return createDrawable();
  }

  protected void setBitDepth(int bitDepth) {
    this.bitDepth = bitDepth;
  }

  protected void setSize(int iWidth, int iHeight) {
    width = iWidth;
    height = iHeight;
  }
}
