/*
 * Static slot arithmetic: oddSlot returns 2·slot+1, plus one with filter3; isEven tests index
 * parity.
 */
package ads.auction;

import app.particle.editor.LayerBase;

public abstract class SlotMath extends LayerBase
{
    public static int oddSlot(int slot, boolean filter3)
    {
        int value = slot*2+1;
        if (filter3)
            value++;
        return value;
    }
    public static boolean isEven(int index)
    {
        return index % 2 == 0;
    }
}
