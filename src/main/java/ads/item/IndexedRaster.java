/*
 * Raster that stores its pixels as a byte array. setPixelsWithPalette produces that array in one
 * of three ways: a zeroed buffer, a copy of the caller's bytes, or a palette expansion through
 * ColorUtil. It then records size, data and bit depth. getPixels converts the stored bytes to ints
 * on each call, and getSelf builds a new raster from those ints through the owning ImageLoader.
 */
package ads.item;

import ads.util.ArrayOps;
import app.layout.ColorUtil;
import app.layout.Graphics;

public class IndexedRaster extends RasterImage {
  private byte[] pixels;

  public IndexedRaster(ImageLoader image_owner, int bit_depth) {
    super(image_owner, bit_depth);
  }

  public IndexedRaster(IndexedRaster i) {
    super(i);
    this.pixels = (byte[]) ArrayOps.deepCopy(i.pixels);
  }

  @Override
  protected Graphics createDrawable() {
    // Because this returns null, nextDrawable on this class still bumps the use count but yields
    // no Graphics.
    return null;
  }

  @Override
  public RasterImage getSelf() {
    return this.getImageLoader().createFromPixels(this.getPixels(), this.getWidth(), this.getHeight());
  }
  @Override
  public int[] getPixels() {
    return ColorUtil.bytesToInts(this.getRawBytes(), this.getBitDepth());
  }

  @Override
  public byte[] getRawBytes() {
    return this.pixels;
  }

  @Override
  public boolean isDirect() {
    return false;
  }

  public void setPixels(int bit_depth, int iWidth, int iHeight, byte[] rgba) {
    this.setPixelsWithPalette(bit_depth, iWidth, iHeight, rgba, null);
  }

  /**
   * Sets the pixels of the raster, expanding them through the palette when one is given
   * @param bit_depth
   * @param iWidth
   * @param iHeight
   * @param rgba
   * @param palette
   */
  public void setPixelsWithPalette(int bit_depth, int iWidth, int iHeight, byte[] rgba, byte[] palette) {
    byte[] data;
    if (palette == null) {
      // With no source bytes a zeroed buffer is sized from the dimensions, e.g. 4x2 pixels at 4
      // channels gives 32 bytes.
      if (rgba == null) data = new byte[iWidth * iHeight * ColorUtil.channelCount(bit_depth)];
      else {
        // Copying keeps later writes to the caller's array from reaching this raster.
        data = new byte[rgba.length];
        System.arraycopy(rgba, 0, data, 0, rgba.length);
      }
    } else {
      data = ColorUtil.expandPalette(rgba, palette, bit_depth);
    }
    // Size is set before the data and the bit depth, so all three are updated together by the end
    // of this method.
    this.setSize(iWidth, iHeight);
    this.setData(data);
    this.setBitDepth(bit_depth);
  }

  protected void setData(byte[] data) {
    this.pixels = data;
    this.set(2);
  }

  @Override
  public Object copy() {
    return new IndexedRaster(this);
  }
}
