/*
 * Passes a vertical row flip of a byte array on to RasterImage.flipRows with every argument
 * unchanged.
 */
package buffers;

import ads.item.RasterImage;

public abstract class ByteArrays
{
  public static void flipRowsVertically(byte[] first,int offset,int u1,int leny) 
  { 
    RasterImage.flipRows(first,offset,u1,leny);
  }
}
