/*
 * Collects objects with float boxes, storing one block of floats per entry in a buffer next to the
 * sink's object list. When the sink value is an object list, insert keeps the blocks ordered by
 * their first float and moves the object to the same position. Otherwise only the block with the
 * smallest first float is kept. configure clears the buffer so each run starts empty.
 */
package app.geom3d;

import ads.sort.Filter;
import ads.sort.FilteredSink;
import ads.util.FloatBlockList;
import ads.util.ObjectBlockList;

public class Grid3D extends FilteredSink {
    private float epsilon;
    private final FloatBlockList buffer;

    public Grid3D() {
        this(1, 4);
    }

    protected Grid3D(int blockLength, int blockSize) {
        epsilon = 2e-5f;
        buffer = new FloatBlockList(blockSize * blockLength, blockSize * blockLength * 2, blockLength);
    }

    @Override
    public void configure(ObjectBlockList box, Filter filter, int policy) {
        super.configure(box, filter, policy);
        buffer.clear();
    }

    public int insert(Object object, float[] box) {
        Object list = getValue();
        int index = store(object);
        int blockSize = buffer.getBlockSize();
        if (list instanceof ObjectBlockList) {
            ObjectBlockList objectList = (ObjectBlockList) list;
            int size = objectList.size();
            // With a single entry there is nothing to order against, so control falls through to
            // appending.
            if (size != 1) {
                float x1 = box[0];
                int entryIndex;
                int entryCount = size - 1;
                for (entryIndex = 0; entryIndex < entryCount; ++entryIndex) {
                    // Stops at the first stored entry whose first float is not below x1 + epsilon;
                    // with stored 1.0 and 3.0 and x1 = 2.0 it stops at entry 1.
                    if (!(buffer.getAt(entryIndex, 0) - x1 < epsilon)) {
                        break;
                    }
                }
                if (entryIndex < entryCount) {
                    buffer.insert(box, 0, blockSize, entryIndex * blockSize);
                    // The last list element is removed and the object is placed at entryIndex, so
                    // the list order matches the buffer order.
                    objectList.removeAt2(entryCount);
                    objectList.insertAt(object, entryIndex);
                    return index;
                }
            }
        } else if (buffer.size() != 0) {
            // Only the block with the smallest first float is kept; a larger one is dropped, but
            // its stored index is still returned.
            if (box[0] < buffer.get(0)) {
                buffer.copyIn(box, 0, blockSize, 0);
            }
            return index;
        }
        // Reached for an empty buffer, a one-entry list, or when no stored entry lies at or above
        // x1 + epsilon.
        buffer.addAll(box, 0, blockSize);
        return index;
    }

    public final FloatBlockList getBuffer() {
        return buffer;
    }

    public void setEpsilon(float epsilon) {
        this.epsilon = epsilon;
    }
}
