package app.geom3d;

import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Vector handed out from a shared pool: obtain() gives the next free vector and clearPool()
 * makes every vector handed out since the last clear free again.
 */
public class Vector3 extends VecF3D
{
    private static Vector3[] pool = new Vector3[4];
    private static int used;

    public static Vector3 obtain()
    {
        if (used == pool.length)
        {
            Vector3[] grown = new Vector3[used * 2];
            System.arraycopy(pool, 0, grown, 0, used);
            pool = grown;
        }
        Vector3 v = pool[used];
        if (v == null)
        {
            v = pool[used] = new Vector3();
        }
        used++;
        return v;
    }

    public static void clearPool()
    {
        used = 0;
    }

    /**
     * Scales each component by its own factor.
     */
    public final void multiply(float sx, float sy, float sz)
    {
        x *= sx;
        y *= sy;
        z *= sz;
    }
}
