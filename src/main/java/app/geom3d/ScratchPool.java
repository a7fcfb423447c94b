/*
 * Hands out scratch vector and value holders from a static stack of 32 slots, creating each slot
 * lazily on first use.
 */
package app.geom3d;

import com.nornetor.jmes.math.vec.VecF3D;

public class ScratchPool {
    private static int i;
    private static final ScratchPool[] pool;

    static {
        pool = new ScratchPool[32];
    }

    public final VecF3D vector;
    public float value;

    public ScratchPool() {
        vector = new VecF3D();
    }

    public static ScratchPool obtain() {
        if (pool[i] == null) {
            pool[i] = new ScratchPool();
        }
        return pool[i++];
    }

    /**
     * Callers must release exactly as many as they obtained, in stack order.
     */
    public static void release(int count) {
        i -= count;
    }
}
