/*
 * Walks packed tables of short values that describe drawing commands. Each command picks a
 * five-short image record in values and adds a code and an x/y offset. draw fetches each record's
 * image from a ResourceBank and asks Graphics to draw that region at the offset. drawLines places
 * each record's size at its offset and grows a bounds rectangle to cover every placed rectangle.
 * Both methods read the command list in the same layout, so the two tables must stay in step.
 */
package ads.item;

import app.geom3d.Rect2D;
import app.layout.Graphics;
import app.layout.LayoutUtils;
import app.resource.ResourceBank;

/**
 * Draws and measures image regions listed in packed command tables
 */

public class CommandSprite extends StateObject {
    /**
     * Shared by every instance; each placeIntRect call in drawLines overwrites it before its
     * fields are read.
     */
    private static Rect2D scratch = new Rect2D();
    private short[] commands;
    private short[] values;

    public CommandSprite(short[] cmds, short[] vals) {
        commands = cmds;
        values = vals;
    }

    /**
     * commands[offset + 1] holds the position in commands where this offset's list starts; the
     * first short there is the entry count.
     */
    private int readOffset(int offset) {
        return commands[offset + 1];
    }

    /**
     * Records are five shorts long and start after two leading shorts, so index 0 maps to 2 and
     * index 3 maps to 17.
     */
    private int entryOffset(int index) {
        return index * 5 + 2;
    }

    @Override
    public void draw(Graphics g, ResourceBank bank, int offset, float x, float y) {
        int n = readOffset(offset);
        short cmdCount = commands[n++];
        // out of short range, so the first entry always loads its image
        int lastKey = 589505315;
        RasterImage image = null;
        for (int i = 0; i < cmdCount; ++i) {
            // Each command takes four shorts in order: record index, code, x offset and y offset.
            int entry = entryOffset(commands[n++]);
            short key = values[entry + 0];
            if (key != lastKey) {
                // The image is reloaded only when the key differs from the previous entry's key;
                // the resource id is the key plus values[1], a base shared by every record.
                image = (RasterImage)bank.getResourceData(key + values[1]);
            }
            float left = values[entry + 1];
            float right = values[entry + 2];
            float top = values[entry + 3];
            float bottom = values[entry + 4];
            int ci = commands[n++];
            float xa = commands[n++];
            float ya = commands[n++];
            // The record's four values are passed in stored order, and the command offset is moved
            // by the caller's x and y.
            g.drawRegion(image, left, right, top, bottom, ci, xa + x, ya + y, 0, 0);
            lastKey = key;
        }
    }

    @Override
    public void drawLines(int offset, Rect2D bounds) {
        int n = readOffset(offset);
        short cmdCount = commands[n++];
        boolean set = false;
        for (int i = 0; i < cmdCount; ++i) {
            int entry = entryOffset(commands[n++]);
            int c = commands[n++];
            short xa = commands[n++];
            short ya = commands[n++];
            short w = values[entry + 3];
            short h = values[entry + 4];
            // Only the record's last two shorts, its size, are read here; the command code c and
            // the constant 9 tell placeIntRect how to position it into scratch.
            LayoutUtils.placeIntRect(xa, ya, w, h, 9, c, scratch);
            int left = scratch.left;
            int top = scratch.top;
            int outW = scratch.width;
            int outH = scratch.height;
            // The first rectangle replaces whatever bounds held and later ones are unioned in;
            // with a zero count, bounds is left untouched.
            if (!set) {
                bounds.set(left, top, outW, outH);
                set = true;
            } else {
                bounds.includeRect(left, top, outW, outH);
            }
        }
    }
}
