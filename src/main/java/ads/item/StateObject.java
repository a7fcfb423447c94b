package ads.item;

import app.geom3d.Rect2D;
import app.layout.Graphics;
import app.resource.ResourceBank;

/**
 * Frame data that a SelectableItem shows: it measures and draws the frame at an offset of its
 * tables.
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
