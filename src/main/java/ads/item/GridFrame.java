/*
 * Describes a grid of equally sized cells laid out from an origin at a fixed step in an image, and
 * maps a sequential cell number to that cell's position and rectangle. The direction flag decides
 * whether numbering runs along x first or along y first; cellX and cellY do that mapping, and the
 * right, bottom, center and rect helpers build on them. Every field is final, so translate,
 * mirror, subdivide and the scale-down methods each return a new frame, and findCellIndex locates
 * a flat index across an array of frames placed end to end.
 */
package ads.item;

import ads.sort.Copyable;
import app.geom3d.BoundingBox;
import app.geom3d.HasAspectRatio;
import app.layout.LayoutUtils;

/**
 * Description for a tiling texture set.
 */

public class GridFrame implements Copyable, HasAspectRatio
{
    /**
     * Origin x,y is where the first cell starts from (within the image data).
     */

    private final float originX;

    private final float originY;

    /**
     * Width and height of a single cell.
     */

    public final float cellWidth;

    public final float cellHeight;

    /**
     * The distance on x, y between tiles.
     */

    public final float stepX;

    public final float stepY;

    public final float offsetX;

    public final float offsetY;

    private final float scale;

    public final int columns;
    
    public final int rows;

    public final int count;

    private final boolean columnMajor;

    private final boolean reversedOrder;

    /**
     * An mx of 0 makes numbering advance along x and wrap every columns cells; an order of 0 sets
     * reversedOrder. getDirection and getReverseFlag return these same codes, so derived frames
     * can pass them back unchanged.
     */
    public GridFrame(float texOffsetX, float texOffsetY, float tileWidth, float tileHeight, float stepX, float stepY,
            float drawX, float drawY, int colCount, int rowCount, int size, int mx, int order, float aspectRatio)
    {
        this.originX = texOffsetX;
        this.originY = texOffsetY;

        this.cellWidth = tileWidth;
        this.cellHeight = tileHeight;

        this.stepX = stepX;
        this.stepY = stepY;

        this.offsetX = drawX;
        this.offsetY = drawY;

        this.scale = aspectRatio;

        this.columns = colCount;

        this.rows = rowCount;

        count = size;

        columnMajor = mx == 0;
        reversedOrder = order == 0;
    }

    public GridFrame(float texOffsetX, float texOffsetY, float tileWidth, float tileHeight, float stepX, float stepY, int colCount,
            int rowCount, int align)
    {
        // Count defaults to every cell of the grid, and the final 0 selects x-first numbering.
        this(texOffsetX, texOffsetY, tileWidth, tileHeight, stepX, stepY, colCount, rowCount, colCount * rowCount, align, 0);
    }

    public GridFrame(float texOffsetX, float texOffsetY, float tileWidth, float tileHeight, float stepX, float stepY,
            int colCount, int rowCount, int size, int align, int totalFlags)
    {
        // The draw offset comes from LayoutUtils aligning the first cell's span by align,
        // totalFlags becomes the direction code, the order code is fixed at 1, and the aspect
        // ratio is height over width, so a cell 32 wide and 16 high gives 0.5.
        this(texOffsetX, texOffsetY, tileWidth, tileHeight, stepX, stepY,
                LayoutUtils.alignX(texOffsetX, texOffsetX + tileWidth, align),
                LayoutUtils.alignY(texOffsetY, texOffsetY + tileHeight, align), colCount, rowCount, size, totalFlags,
                1, (tileHeight) / (tileWidth));
    }

    /**
     * Simplified grid with one tile.
     *
     * @param x0
     * @param y0
     * @param w
     * @param h
     * @param align
     */

    public GridFrame(float x0, float y0, float w, float h, int align)
    {
        // Step equals the cell size, so cells sit edge to edge, as in the grid constructor below.
        this(x0, y0, w, h, w, h, 1, 1, align);
    }

    public GridFrame(float x0, float y0, float w, float h, int cols, int rows, int align)
    {
        this(x0, y0, w, h, w, h, cols, rows, align);
    }

    /**
     * A copy constructor.
     *
     * @param copy
     */

    public GridFrame(GridFrame copy)
    {
        this.originX = copy.originX;
        this.originY = copy.originY;
        this.cellWidth = copy.cellWidth;
        this.cellHeight = copy.cellHeight;

        this.stepX = copy.stepX;
        this.stepY = copy.stepY;
        this.offsetX = copy.offsetX;
        this.offsetY = copy.offsetY;

        this.scale = copy.scale;
        this.columns = copy.columns;
        this.rows = copy.rows;
        this.count = copy.count;

        this.columnMajor = copy.columnMajor;
        this.reversedOrder = copy.reversedOrder;
    }

    public GridFrame(GridFrame basis, int xOff, int yOff)
    {
        // Divides every position, size and step by xOff on x and yOff on y, so an origin of 64
        // with xOff 2 becomes 32; counts, direction and aspect ratio are kept, and the order flag
        // is set to reversed whatever the basis had.
        this.originX = basis.originX / xOff;
        this.originY = basis.originY / yOff;

        this.cellWidth = basis.cellWidth / xOff;
        this.cellHeight = basis.cellHeight / yOff;

        this.stepX = basis.stepX / xOff;
        this.stepY = basis.stepY / yOff;

        this.offsetX = basis.offsetX / xOff;
        this.offsetY = basis.offsetY / yOff;

        this.scale = basis.scale;
        this.columns = basis.columns;
        this.rows = basis.rows;
        this.count = basis.count;

        this.columnMajor = basis.columnMajor;
        this.reversedOrder = true;
    }

    /**
     * Returns the sub-frame index within whose list the index derives from if it exists. Returns -1 if not found. Lists of
     * texture frame sets constitute a flattened list.
     *
     * @param parent
     * @param flatIndex
     * @param offset
     *            Used to find out where the sub-frame set starts.
     * @return
     */

    public static final int findCellIndex(GridFrame[] parent, int flatIndex, int[] offset)
    {
        // Sums counts frame by frame and returns the first frame whose running end passes
        // flatIndex. With counts 4 and 3 and flatIndex 5, frame 0 ends at 4 and frame 1 at 7, so
        // it returns 1 with offset[0] = 1. An index at or past the total returns -1 and leaves
        // offset untouched.
        int running = 0;

        for (int i = 0; i < parent.length; i += 1)
        {
            int rm = parent[i].getCount();

            if ((rm + running) > flatIndex)
            {
                if (offset != null)
                {
                    offset[0] = flatIndex - running;
                }
                return i;
            }

            running += rm;
        }

        return -1;
    }

    @Override
    public final float getAspectRatio()
    {
        return scale;
    }

    public GridFrame translate(float x, float y)
    {
        // Only the draw offset moves; the cells' image positions stay the same.
        return new GridFrame(originX, originY, cellWidth, cellHeight, stepX, stepY, offsetX + x, offsetY + y, columns, rows,
                count, getDirection(), getReverseFlag(), scale);
    }
    
    public GridFrame scaleDown(int rate) { 
    	return new GridFrame(this, rate, rate);
    }
    
    public GridFrame scaleDownBy(int x, int y) { 
		return new GridFrame(this, x, y);
    }

    @Override
    public final float getInverseAspectRatio()
    {
        // A zero aspect ratio yields infinity here rather than an exception, since this is float
        // division.
        return 1.0f / scale;
    }

    /**
     * Make an exact copy that is mirrored along x.
     *
     * @return
     */

    public GridFrame mirror()
    {
        // The copy starts at the cell's right edge with a negative width, so x spans run
        // backwards. The draw offset grows by the same cellWidth, so getLeft (originX minus
        // offsetX) is unchanged, and cells still advance by the positive stepX.
        return new GridFrame(originX + cellWidth, originY, -cellWidth, cellHeight, stepX, stepY, offsetX + cellWidth, offsetY,
                columns, rows, count, getDirection(), getReverseFlag(), scale);
    }

    /**
     * Return a subdivision of this gridset starting at the given offset and with given number of parts.
     *
     * @param off
     * @param sz
     * @return
     */

    public GridFrame subdivide(int off, int sz)
    {
        int mx = this.getDirection();

        int cols, rows;

        // In x-first order, sz cells span at most columns columns and a rounded-up count of rows;
        // with 4 columns and sz 6 that is 4 columns and 2 rows. The y-first branch does the same
        // with rows.
        if (mx == 0)
        {
            cols = Math.min(sz, this.columns);
            rows = 1 + ((sz - 1) / this.columns);
        } else
        {
            rows = Math.min(sz, this.rows);
            cols = 1 + ((sz - 1) / this.rows);
        }

        float ox = cellX(off);
        float oy = cellY(off);

        // The new origin is cell off's position, and its offset is chosen so the result's getLeft
        // and getTop equal this frame's.
        return new GridFrame(ox, oy, cellWidth, cellHeight, stepX, stepY, ox - getLeft(), oy - getTop(), cols, rows, sz,
                getDirection(), getReverseFlag(), scale);
    }

    /**
     * The x,y origin for rendering cells.
     *
     * @return
     */

    public final float getLeft()
    {
        // Image-space origin less the draw offset; fillCellRectOffset subtracts the same offset to
        // move a cell rect into draw space.
        return originX - offsetX;
    }

    public final float getTop()
    {
        return originY - offsetY;
    }

    public final void fillCellRect(BoundingBox rect, int index)
    {
        // For a mirrored frame the negative width makes the right edge less than the left.
        rect.setFromRect2D(this.cellX(index), this.cellY(index), this.cellRight(index), this.cellBottom(index));
    }

    public final void fillCellRectOffset(BoundingBox rect, int index)
    {
        fillCellRect(rect, index);

        rect.translate(-offsetX, -offsetY, 0);
    }

    /**
     * Coordinates of a cell in tileset image.
     *
     * @param seq
     * @return
     */

    public final float cellRight(int seq)
    {
        return cellX(seq) + cellWidth;
    }

    public final float cellBottom(int seq)
    {
        return cellY(seq) + cellHeight;
    }

    public final float cellCenterX(int seq)
    {
        return cellX(seq) + (cellWidth / 2f);
    }

    public final float cellCenterY(int seq)
    {
        return cellY(seq) + (cellHeight / 2f);
    }

    public final float cellX(int seq)
    {
        // x-first numbering takes the column as seq % columns and the row as seq / columns; with 4
        // columns, seq 6 lands at column 2, row 1, so x = originX + 2 * stepX. The y-first case
        // swaps the roles, using rows. seq is not checked against count, and a zero columns or
        // rows count in the active order throws ArithmeticException from the integer division.
        return columnMajor ? (originX + stepX * (seq % columns)) : (originX + stepX * (seq / rows));
    }

    public final float cellY(int seq)
    {
        return columnMajor ? (originY + stepY * (seq / columns)) : (originY + stepY * (seq % rows));
    }

    public final int getCount()
    {
        return count;
    }

    public final int getDirection()
    {
        return columnMajor ? 0 : 1;
    }

    public final float getCellLeft(int seq)
    {
        return cellX(seq);
    }

    public final float getCellTop(int seq)
    {
        return cellY(seq);
    }

    public final float getCellWidth()
    {
        return cellWidth;
    }

    public final float getCellHeight()
    {
        return cellHeight;
    }

    @Override
    public Object copy()
    {
        return new GridFrame(this);
    }

    public final int getReverseFlag()
    {
        // Returns 0 when reversed, matching the order code the main constructor takes, so
        // translate, mirror and subdivide carry it over.
        return reversedOrder ? 0 : 1;
    }
}
