/*
 * Places tiles from subclass-supplied grid frames across the width of a frame. Mode 3 passes the
 * work to buildPrimaryStrip, and every other mode runs buildRepeatStrip, which lays quads from
 * left to right. applyItem marks the strip with flags when category 1 or 2 is missing and adds it
 * to the target.
 */
package app.effects;

import ads.item.BoundsAccumulator;
import ads.item.GridFrame;
import ads.item.ProgressBar;
import ads.item.RasterImage;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.math.MathUtil;
import app.scene5.SceneNode;

public abstract class TiledEmitter extends ItemDef {
  
  private final int mode;
  private final float tileWidth;
  /**
   * Fixed horizontal gap between tiles, in item units before scaling.
   */
  private float spacingX;
  /**
   * Maximum extra random gap added after each tile, before scaling.
   */
  private float spacingY;
  
  public TiledEmitter(String name, float factor, float lowerRange,
                           float upperRange, int mode, float tileWidth) {
    super(name, factor, lowerRange, upperRange);
    this.mode = mode;
    this.tileWidth= tileWidth;
  }
  
  public abstract GridFrame[] getFrames();

  protected abstract GridFrame getFrame(int type);

  protected abstract RasterImage getStripLayout(AbstractEntityFactoryScene scene);
  
  @Override
  public void applyItem(AbstractEntityFactoryScene scene, SceneNode target,
                 BoundingBox frameBounds, float scale) {
    if (getFrame(0) != null) {
      SceneNode tile;
      if (mode == 3) {
        tile = buildPrimaryStrip(scene, frameBounds, scale);
      } else {
        tile = buildRepeatStrip(scene, frameBounds, scale);
      }
      if (!containsAny(1)) {
        tile.set(65536);
      }
      if (!containsAny(2)) {
        tile.set(131072);
      }
      target.addChild2(tile);
    }
  }

  @Override
  public SceneNode createItem(AbstractEntityFactoryScene scene) {
    return createDefaultItem(scene);
  }

  protected abstract SceneNode buildPrimaryStrip(AbstractEntityFactoryScene scene, BoundingBox frameBounds, float scale);  

  protected BoundingBox2 buildRect
    (RasterImage pattern, GridFrame frame, BoundingBox frameBounds) {
    // A pattern that is 2 wide or 2 tall fills up to the frame top; otherwise the height is width
    // times aspect, so width 4, aspect 0.5 and minY 1 give 3.
    float y2 = 
      (pattern.getWidth() == 2 || pattern.getHeight() == 2) ?
      frameBounds.getMaxY() :
      frameBounds.minY + frameBounds.getSizeX() * frame.getAspectRatio();
        
    return new BoundingBox2(frameBounds.minX, frameBounds.minY,
                            frameBounds.maxX, y2);
  }
  
  protected final float getFrameScale() {
    // tileWidth 64 with a 32-wide first cell gives 2.
    return tileWidth / getFrame(0).cellWidth;
  }
  
  protected final float getSpacingX() {
    return spacingX;
  }
  
  protected final float getSpacingY() {
    return spacingY;
  }
  
  protected SceneNode buildRepeatStrip(AbstractEntityFactoryScene scene, BoundingBox frameBounds, float scale) {
    GridFrame testFrame;
    float d1, frameScale, pitch, tileW, drawPos2, splitW, d1jitter;
    ProgressBar sprite = scene.getTriangle2D(648);
    GridFrame[] framesees = getFrames();
    BoundsAccumulator width = new BoundsAccumulator(framesees);
    int nframes = width.count;
    // Starts at the last index, so the first advance in cycling mode wraps to frame 0.
    int pos = nframes - 1;
    // Allocated only when there are several frames, which is the only case that reads it.
    int[] ind = nframes > 1 ? new int[1] : null;
    frameScale = getFrameScale();
    // The narrowest cell gives the most tiles, so the estimate below never falls short.
    float rawW = width.minX * frameScale;
    float pow2W = rawW * scale;
    float jitter2 = getSpacingX() * scale;
    float jitter = getSpacingY() * scale;
    d1 = pow2W + jitter2;
    float x = frameBounds.minX;
    float x2 = frameBounds.maxX;
    float y2 = frameBounds.minY;
  
    int stripIndex, slideIndex;   
    splitW = frameBounds.getSizeX();
    // The tile count is estimated from the narrowest cell, and twice that estimate is passed to
    // setLevel.
    int ntiles = (int)Math.ceil(splitW / d1);
    
    sprite.attachWithMode(getStripLayout(scene), 0, 0);
    
    sprite.setLevel(ntiles * 2);
    
    // Only the start of each tile is checked, so the last tile can reach past maxX; width 10 with
    // tiles of 4 and no spacing puts tiles at 0, 4 and 8, and the last one ends at 12.
    while (x < x2) {
        
      if (nframes > 1 && mode != 0) {
        // mode 2 picks frames at random, other modes cycle through them
        if (mode == 2) {
          pos = MathUtil.nextInt(nframes);
        } else {
          pos = MathUtil.wrapInt(++pos, 0, nframes);
        }
        stripIndex = GridFrame.findCellIndex(framesees, pos, ind);
        slideIndex = ind[0];
      } else {
        // Mode 0, or a single frame, always draws frame 0 slot 0.
        stripIndex = slideIndex = 0;
      }
      testFrame = framesees[stripIndex];
  
      tileW = testFrame.getCellWidth() * frameScale * scale;
      // Height follows the cell's aspect ratio.
      pitch = tileW * testFrame.getAspectRatio();
   
      drawPos2 = x + tileW;

      sprite.drawQuad
          (x, y2, drawPos2,
           y2 + pitch, 
           testFrame.cellX(slideIndex), 
           testFrame.cellBottom(slideIndex), 
           testFrame.cellRight(slideIndex), 
           testFrame.cellY(slideIndex));
      d1jitter = MathUtil.nextUnitFloat() * jitter;
      // The advance is the tile width plus the fixed gap plus a random share of the jitter.
      x += tileW + (jitter2 + d1jitter);
   }    

    return sprite;
  }
}
