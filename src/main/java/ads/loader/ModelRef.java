/*
 * Item reference that adds a slot, a layer fixed at 1 and an array of ImageSpec parts, given
 * directly or built from strings by ImageSpec.createAll. Part access goes straight to that array
 * by index.
 */
package ads.loader;

import ads.config.ScreenCommand;
import ads.item.ImageSpec;

/**
 * Item reference with a slot and a list of image parts.
 */
public class ModelRef extends ItemRef
{
    public final int layer, slot;
    private final ImageSpec[] parts;

    public ModelRef(int formation, ScreenCommand cmd, String[] csl)
    {
        this(formation, cmd, ImageSpec.createAll(csl));
    }

    public ModelRef(int formation, ScreenCommand cmd, ImageSpec[] model)
    {
        layer = 1;
        setHandle(cmd);
        slot = formation;
        parts = model;
    }

    /**
     * The copy keeps the slot and points to the same parts array, while the handle comes through
     * the ItemRef copy.
     */
    public ModelRef(ModelRef arrow)
    {
        super(arrow);
        layer = 1;
        this.slot = arrow.slot;
        this.parts = arrow.parts;
    }

    /**
     * Keeps the source's slot and handle but takes a new parts array.
     */
    public ModelRef(ModelRef arrow, ImageSpec[] describe)
    {
        this(arrow.slot, arrow.getHandle(), describe);
    }

    public final ImageSpec getPart(int n)
    {
        return parts[n];
    }

    public final ImageSpec[] getParts()
    {
        return parts;
    }

    /** Number of parts. */
    public final int getPartCount()
    {
        return parts.length;
    }

    @Override
    public Object copy()
    {
        return new ModelRef(this);
    }
}
