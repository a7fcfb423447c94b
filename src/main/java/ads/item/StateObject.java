package ads.item;

import app.geom3d.Rect2D;
import app.layout.Graphics;
import app.resource.ResourceBank;

/**
 * Decoder of packed frame tables: it measures and draws the frame whose commands start at an
 * offset of its tables. SpriteFrames draws its frames through one.
 */
public abstract class StateObject {
    /**
     * Draws the frame at the offset with its origin at (x, y), taking images from the bank.
     */
    public abstract void draw(Graphics g, ResourceBank bank, int offset, float x, float y);

    /**
     * Sets bounds to the rectangle the frame at the offset covers.
     */
    public abstract void drawLines(int offset, Rect2D bounds);
}
