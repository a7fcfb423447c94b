package app.element;

import ads.sort.CloneUtil;
import ads.util.ArrayOps;
import app.transform.Transform4;
import app.util.Sorter;
import app.util.Swappable;

/** <p>IndexedBuffer holds an array of indices and an order array.
 * The indices can be sorted into draw order.</p>
 */
public class IndexedBuffer implements Swappable
{
private Transform4 primary;
private Transform4 secondary;
private short indices[];
private int order[];
private boolean dirty;

public IndexedBuffer(IndexedBuffer baseBuffer)
{
    primary = (Transform4) CloneUtil.cloneItem(baseBuffer.primary);
    secondary = (Transform4) CloneUtil.cloneItem(baseBuffer.secondary);
    // Fields start null, so the destination passed here for indices, and below for order, is
    // always null.
    indices = ArrayOps.copyShorts(baseBuffer.indices, indices);
    order = ArrayOps.copyInts(baseBuffer.order, order);
    dirty = baseBuffer.dirty;
}
 

public static IndexedBuffer copyOf(IndexedBuffer baseBuffer)
{
    // A null source gives null rather than a copy.
    return baseBuffer == null ? null : new IndexedBuffer(baseBuffer);
}

// Swappable methods.

@Override
public final void swap(int a, int b)
{
    // Only entries of order are exchanged; indices keeps its layout.
    int eles[] = order;
    int tmp = eles[b];
    eles[b] = eles[a];
    eles[a] = tmp;
}

/////////////////////////////////////////////////////////////////


/** Obtains the primary transform matrix.
 * @return Matrix.
 */
final public Transform4 getPrimary()
{
    return primary;
}


/** Obtains the secondary transform matrix.
 * @return Matrix.
 */
final public Transform4 getSecondary()
{
    return secondary;
}


/** Obtains the array of indices into the data array.
 * @return Indices.
 */
final public short[] getIndices()
{
    return indices;
}


/**
 * @return Order array.
 */
final public int[] getOrder()
{
    return order;
}


/*----------------------------------------------------------
 * Class-specific methods.
 *----------------------------------------------------------*/

/** Puts the items into draw order if they are marked dirty.
 */
public void flush()
{
    // Sorting runs at most once per dirty mark; later calls do nothing until dirty is set again.
    if (dirty)
    {
        Sorter.sort(indices, indices.length, this);
        dirty = false;
    }
}

/** Copies the given matrix into the primary matrix.
 */
public void bindTo(Transform4 vec)
{
    // Writes into the existing primary object, so primary must not be null; getPrimary keeps
    // returning the same object.
    primary.applyTransform(vec);

}


} // end class
