/*
 * Maps cells between a packed index and a screen index, and orders indices row by row. The packed
 * index is laid out z first, then row-major using width and height. The screen index uses rows
 * cellsPerRow wide, shifted by offset.
 */
package ads.request;

public class GridIndexer extends IndexComparator
{
   private final int width, height, cellsPerRow;
   private final int offset;
   
   public GridIndexer()
   {
      this(1000, 1000, 1000, 1);
   }

   public GridIndexer(final int width, final int height, final int cellsPerRow, final int offset)
   {
      this.width = width;
      this.height = height;
      this.cellsPerRow = cellsPerRow;
      this.offset = offset;
   }

   @Override
   public int compare(int m, int n)
   {
      // Returns 0 for equal indices and -1 when exactly one is -1. It returns 1 when m lies on an
      // earlier row, or further left on the same row, and 2 otherwise; indices that differ only in
      // z give 0.
      int value = 0;
      if (m != n)
      {
         if (m == -1 || n == -1)
            value = -1;
         else
         {
            // compare by the y index first
            final int yA = getY(m);
            final int yB = getY(n);

            if (yA < yB)
               value = 1;
            else if (yA > yB)
               value = 2;
            else
            {
               // sort by X if Y's are the same
               final int xA = getX(m);
               final int xB = getX(n);
               if (xA < xB)
                  value = 1;
               else if (xA > xB)
                  value = 2;
            }
         }
      }

      return value;
   }
   
   public final int getOriginIndex()
   {
      return toIndex(0, 0, 0);
   }

   public int toIndex(int z, int y, int x)
   {
      // With width and height 1000, z 0, y 2 and x 5 pack to 2005; getY and getX recover 2 and 5.
      y = this.height * z + y;
      return (y * this.width) + x;
   }
   
   public int getZ(int index)
   {
      return index / width / height;
   }

   public int getX(int index)
   {
      return index % this.width;
   }
   
   public int getY(int index)
   {
      return index / this.width % this.height;
   }

   public int fromOffset(int screenIndex)
   {
      int index;
      // With the defaults, screen index 2006 minus offset 1 is 2005, giving row 2 and column 5;
      // toScreenIndex maps it back to 2006 but drops z.
      if (screenIndex < offset)
         index = -1;
      else
      {
         screenIndex -= offset;
         final int y = screenIndex / this.cellsPerRow;
         final int x = screenIndex % this.cellsPerRow;

         index = toIndex(0, y, x);
      }
      return index;
   }

   public int toScreenIndex(int index)
   {
      int y = getY(index);
      int x = getX(index);

      // row-major screen index shifted by the constant offset
      return (this.cellsPerRow * y + x) + offset;
   }
}
