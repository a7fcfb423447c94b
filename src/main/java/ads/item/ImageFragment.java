/*
 * Describes a run of cells in a GridFrame. baseImage is the grid whose cells are addressed,
 * startIndex and count pick a window of those cells, and image is the grid used for cell sizes and
 * aspect ratios. Width and height are image's cell size times scale, and they and the aspect
 * ratios swap axes when flags pass LayoutUtils.isSwapped. subFragment and subFragments cut new
 * fragments out of the window and carry over flags and scale. copyFrom and copy duplicate every
 * field but share the GridFrame references.
 */
package ads.item;

import ads.sort.Copyable;
import app.geom3d.HasAspectRatio;
import app.layout.LayoutUtils;
import log.Log;

/**
 * A fragment of an image which forms a 2d matrix of sub-images to
 * select
 */

public class ImageFragment implements Copyable, HasAspectRatio {
    private GridFrame image;
    private GridFrame baseImage;
    private int startIndex;
    private int count;
    private float scale = 1;
    private int flags;

    public ImageFragment(GridFrame image, int count) {
        // The scaled-down grid becomes baseImage and the given grid becomes image, through the
        // main constructor.
        this(image.scaleDown(count), image);
    }

    public ImageFragment(GridFrame image, int x, int y) {
        this(image.scaleDownBy(x, y), image);
    }

    public ImageFragment(GridFrame frame, GridFrame baseFrame) {
        // The window covers every cell of frame, starting at 0.
        this(frame, baseFrame, 0, frame.getCount());
    }

    public ImageFragment(GridFrame frame, GridFrame baseFrame, int i, int c) {
        startIndex = i;
        count = c;
        // A given baseFrame always becomes image, and Log.checkSimple receives whether its reverse
        // flag is 1. Otherwise frame is used only when its reverse flag is 1, and image stays
        // null.
        if (baseFrame != null) {
            Log.checkSimple("ImageFragment","<init>",baseFrame.getReverseFlag()==1);
            image = baseFrame;
        } else if (frame != null) {
            if (frame.getReverseFlag() == 1) {
                image = frame;
            }
        }
        baseImage = frame;
    }

    public ImageFragment(ImageFragment fragment) {
        copyFrom(fragment);
    }

    @Override
    public final float getAspectRatio() {
        if (LayoutUtils.isSwapped(flags)) {
            return image.getInverseAspectRatio();
        }
        return image.getAspectRatio();
    }

    public ImageFragment subFragment(int i1, int i2) {
        // i1 is relative to this window, so baseImage is cut at the absolute cell. image, when
        // present, is cut at i1 as given.
        int start = absoluteIndex(i1);
        GridFrame dest = baseImage.subdivide(start, i2);

        GridFrame destImage = (image == null) ? null : image.subdivide(i1, i2);
        // The new window starts at 0 because dest already begins at the chosen cell.
        ImageFragment result = new ImageFragment(dest, destImage, 0, i2);
        result.setFlags(flags);
        result.setScale(scale);
        return result;
    }

    public ImageFragment[] subFragments() {
        int i2 = getCount();
        ImageFragment[] result = new ImageFragment[i2];
        // Builds one single-cell fragment per cell of the window, in order; a count of 0 gives an
        // empty array.
        for (int i = 0; i < i2; ++i) {
            result[i] = fragmentAt(i);
        }

        return result;
    }

    public final ImageFragment fragmentAt(int n) {
        return subFragment(n, 1);
    }

    @Override
    public final float getInverseAspectRatio() {
        if (LayoutUtils.isSwapped(flags)) {
            return image.getAspectRatio();
        }
        return image.getInverseAspectRatio();
    }

    public final float getScale() {
        return scale;
    }

    public final GridFrame getBaseImage() {
        return baseImage;
    }

    /**
     * Turns a window-relative index into a baseImage cell: start 3 and n 2 give 5.
     */
    public final int absoluteIndex(int n) {
        return getStart() + n;
    }

    public final GridFrame getImage() {
        return image;
    }

    public final int getStart() {
        return startIndex;
    }

    public final int getCount() {
        return count;
    }

    public final int getFlags() {
        return flags;
    }

    public final float getWidth() {
        return ((LayoutUtils.isSwapped(flags)) ? image.getCellHeight() : image.getCellWidth()) * scale;
    }

    public final float getHeight() {
        return ((LayoutUtils.isSwapped(flags)) ? image.getCellWidth() : image.getCellHeight()) * scale;
    }

    /**
     * Copies references, so both fragments share the same GridFrame objects.
     */
    public void copyFrom(ImageFragment fragment) {
        image = fragment.image;
        baseImage = fragment.baseImage;
        startIndex = fragment.startIndex;
        count = fragment.count;
        scale = fragment.scale;
        flags = fragment.flags;
    }

    public ImageFragment setScale(float value) {
        scale = value;
        return this;
    }

    public void setBaseImage(GridFrame baseImage) {
        this.baseImage = baseImage;
    }

    public ImageFragment setFlags(int value) {
        flags = value;
        return this;
    }

    @Override
    public Object copy() {
        return new ImageFragment(this);
    }
}
