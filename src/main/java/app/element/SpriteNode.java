package app.element;

import ads.item.RasterImage;
import app.layout.Graphics;
import app.layout.PaintCallback;
import app.math.MathUtil;
import app.render3.QuadBuffer;
import app.refs.RefUtil;
import app.scene5.SceneLayerBase;
import app.transform.Transform;
import log.Log;

/** Sprite drawn as a quad that shows a region of an image.
 */
public class SpriteNode extends BaseElement implements PaintCallback
{
private RasterImage texture;
private boolean flipped;
private int posX;
private int posY;
private int width;
private int height;

private QuadBuffer quad;

/**
 * Shared by all sprites. X results go to 0..3 and Y results to 4..7, and they hold meaning only
 * from the clipDimension calls until render in applyFrame.
 */
static final private int scratch[] = new int[4*2];

protected SpriteNode(SceneLayerBase exporter)
{
    this(exporter, false, null, null);
}

/**
 * Constructor.
 * 
 * @param exporter Owning exporter.
 * @param ownByDoc True to scale clipped coordinates by the image size.
 * @param texture Image to use as default, may be null.
 * @param image Appearance to use.
 */
public SpriteNode(SceneLayerBase exporter, boolean ownByDoc, RasterImage texture, 
        AbstractGroup image)
{
    super(exporter, 401);
    flipped = ownByDoc;

    // The quad must exist before setTexture and setAppearance2, since both read or rebuild it.
    quad = this.getRoot().createDefaultBuffer();
 
    if (texture != null)    setTexture(texture);

    setAppearance2(image);
}


/** Special constructor for copying.
 */
public SpriteNode(SpriteNode item)
{
    super(item);
    flipped = item.flipped;
    texture = item.texture;
    posX = item.posX;
    posY = item.posY;
    width = item.width;
    height = item.height;

    quad = (QuadBuffer)item.quad.copy();
}


/**
 * Clips a span of |dim| starting at pos to 0..rawSize, and writes coord, outSize, the clipped pos
 * and drawnSize at results[start..start+3]. Example: rawSize 100, pos -10, dim 40, not flipped
 * gives -10, 30, 0, 30. With flippedImage, outSize is 30*100/40 = 75 and coord is -10*100/40 =
 * -25.
 */
private static void clipDimension(int rawSize, int pos, int dim, boolean flipCoord, boolean flippedImage, 
        int results[], int start)
{

    int magnitude = Math.abs(dim);
    // Centers the span on zero; integer division truncates, so magnitude 5 gives -2.
    int coord = -magnitude/2;
    int before = 0;
    int after = 0; 
    int drawnSize = magnitude;               

    // Check start.
    if (pos < 0)
    {
        before = 0 - pos;
        drawnSize -= before;
        pos = 0;
    }

    // Check end.
    int endVal = pos + drawnSize;
    if (endVal > rawSize)
    {
        after = endVal - rawSize;
        drawnSize -= after;
    }

    // Adjust size taking into account reversed dimension.
    if (before != 0 && !flipCoord)
    {
        coord += before;
    }
    else if (after != 0 && flipCoord)
    {
        coord += after;
    }

    // Scale the output values by the image size.
    int outSize;
    // Divides by magnitude, so a zero dim is left unscaled. Nothing keeps drawnSize
    // non-negative when pos lies past rawSize or when before exceeds magnitude.
    if (flippedImage && magnitude != 0)
    {
        outSize = drawnSize * rawSize / magnitude;
        coord = coord * rawSize / magnitude;
    }
    else outSize = drawnSize;
    
    results[start+0] = coord;
    results[start+1] = outSize;
    results[start+2] = pos;
    results[start+3] = drawnSize;
}


private void applyFrame(RasterImage newItem, int x, int y, int w, int h)
{
    // Negative sizes flip the image.
    boolean flipX = false;
    boolean flipY = false;
    int quadrant = 0;

    // A negative size flips that axis. Quadrant 0 means no flip, 2 both axes, 4 X only and 6 Y
    // only, and it is passed on to render.
    if (w < 0 && h < 0)
    {
        quadrant = 2;
        flipX = true;
        flipY = true;
    }
    else if (w < 0)
    {
        quadrant = 4;
        flipX = true;
    }
    else if (h < 0)
    {
        quadrant = 6;
        flipY = true;
    }

    // Get clipped width and height for the image coords.
    int imageWidth = newItem.getWidth();
    int imageHeight = newItem.getHeight();
    clipDimension(imageWidth, x, w, flipX, flipped, scratch, 0);
    clipDimension(imageHeight, y, h, flipY, flipped, scratch, 4);

    // The signed w and h are stored, so a flipped frame stays flipped in the stored state.
    texture = (RasterImage)RefUtil.swapItem(this, newItem, texture);
    posX = x;
    posY = y;
    width = w;
    height = h;

    // Rebuild the quad.
    quad.clearBuffers();
    // Source position and size come from slots 2,6 and 3,7; placement and drawn size come from 0,4
    // and 1,5.
    quad.render(newItem, scratch[2], scratch[6], scratch[3], scratch[7],
                quadrant, scratch[0], scratch[4], scratch[1], scratch[5], 0, 0, null);
}


/*-------------------------------------------------------------------
 * Public methods.
 *-------------------------------------------------------------------*/

/** @return Appearance of the quad.
 */
public AbstractGroup getAppearance3()
{
    return quad.getStoreItem();
}


public void setAppearance2(AbstractGroup mat)
{
    AbstractGroup original = quad.getStoreItem();
    AbstractGroup newApp = (AbstractGroup)RefUtil.swapItem(this, mat, original);
    quad.setStoreItem(newApp);
}


/** Sets the region shown using pixels from the original image.
 */
public void setFrame(int x, int y, int w, int h)
{
    // Reads the size of the current texture, so a texture must already be set.
    applyFrame(texture, x, y, w, h);
}

/** Sets the quad size and adds the quad.
 */
public void setSize(int width, int height)
{
    // The quad spans minus to plus the given value on each axis, twice its size: width 10 gives x
    // from -10 to 10. This replaces whatever applyFrame drew.
    float sX = width * 2f;
    float sY = height * 2f;
    
    quad.clearBuffers();
    quad.addQuad(-sX/2, -sY/2, sX/2, sY/2);
} // end method


/** Sets the image to use as the sprite texture, showing all of it.
 */
public void setTexture(RasterImage newItem) 
{
    applyFrame(newItem, 0, 0, newItem.getWidth(), newItem.getHeight());
} 


@Override
public boolean fill(int property, float args[])
{
    boolean done = super.fill(property, args);
    if (!done)
    {
        if (property == 20)
        {
            // args[0] and args[1] give the corner. With exactly four args the size is clamped to
            // plus or minus the texture size, with the sign kept as a flip; otherwise the whole
            // texture size is used.
            int left = (int)args[0];
            int top =  (int)args[1];
            int width = texture.getWidth();
            int height = texture.getHeight();

            if (args.length == 4)
            {
                width = MathUtil.clampInt((int)args[2], -width, width);
                height = MathUtil.clampInt((int)args[3], -height, height);
            }

            setFrame(left, top, width, height);
            done = true;
        } // end crop
    }
    return done;
} // end animateImpl


@Override
protected int initialSize()
{
    return 8;
}

@Override
public Object copy()
{
    return new SpriteNode(this);
}


@Override
public void paint(Graphics canvas, Transform mat, int meshDetails)
{
    // This callback draws nothing; it only reports through Log.fail.
    Log.fail("SpriteJMES", "draw", "Added when VecF3D moved away from arrays.  This code is old and most likely broken!!");
}

} // end class
