/*
 * Static helpers for primitive and object arrays: range copies with Java casts, per-element
 * conversion through an ArrayConverter, deep copies, fills, sums, searches and small reorderings.
 * Two dispatchers select the loops. copyArrayRange reads integer type codes from ArrayTypes.typeOf
 * and uses a cast-based copy, while convertArray takes caller-supplied codes and uses a
 * converter-based loop. copyOf, copyWithCapacity and convertArrayInto size or allocate a target
 * through lengthOf and ArrayTypes.newArray, then hand off to those dispatchers. The range loops
 * touch indices start to start+length-1 with no bounds checks of their own, so bad ranges surface
 * as ArrayIndexOutOfBoundsException from the array access.
 */
package ads.util;

import app.pixel.ArrayConverter;
import app.pixel.ArrayTypes;

/**
 * Static helpers for copying, converting, filling and searching arrays.
 */
public class ArrayOps
{
   /**
    * Shared instance; each helper below is static, so calls work without it.
    */
   public static ArrayOps instance = new ArrayOps();
   
   protected ArrayOps()
   {
      super();
   }
   
   /**
    * Reached from convertArray for source code 4 and destination code 66; stores
    * converter.floatToScaledInt of each element. Both indices advance together, so
    * source[sourcePosition+k] lands in destination[destinationPosition+k]; a length of 0 or less
    * writes nothing.
    */
   public static void convertFloatsToInts(float[] source, int sourcePosition, int[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.floatToScaledInt(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Returns the element count for the eight array types tested below and 0 for null or any other
    * type (float[][], Object[], char[]), which copyOf, copyWithCapacity and convertArrayInto then
    * treat as an empty source.
    */
   public static int lengthOf(Object array)
   {
      if (array instanceof byte[])
         return ((byte[]) array).length;
      
      if (array instanceof short[])
         return ((short[]) array).length;
      
      if (array instanceof int[])
         return ((int[]) array).length;
      
      if (array instanceof long[])
         return ((long[]) array).length;
      
      if (array instanceof float[])
         return ((float[]) array).length;
      
      if (array instanceof double[])
         return ((double[]) array).length;
      
      // For nested int arrays only the outer length is counted, so int[3][10] gives 3.
      if (array instanceof int[][])
         return ((int[][]) array).length;
      
      if (array instanceof int[][][])
         return ((int[][][]) array).length;
      
      return 0;
   }
   
   /**
    * Reached from copyArrayRange for float to short; the cast truncates toward zero to an int and
    * then keeps the low 16 bits, so 70000.5f becomes 70000 and then 4464.
    */
   public static void copyFloatsToShorts(float[] source, int sourcePosition,
         short[] destination, int destinationPosition, int length)
   {
      int sourceLimit = sourcePosition + length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition++] = (short) (source[sourcePosition++]);
      }
   }
   
   /**
    * Counts non-null slots in start to start+length-1; an empty or negative range returns 0.
    */
   public static int countNonNull(Object[] array, int start, int length)
   {
      int count = 0;
      int sourceLimit = start + length;
      while (start < sourceLimit)
      {
         if (array[start] != null)
            ++count;
         
         ++start;
      }
      
      return count;
   }
   
   /**
    * Reached from convertArray for source code 4 and destination code 1, storing
    * converter.floatToShort of each element.
    */
   public static void convertFloatsToShorts(float[] source, int sourcePosition,
         short[] destination, int destinationPosition, int length,
         ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.floatToShort(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Shifts elements insertPosition to insertPosition+length-1 up one slot and writes value into
    * the gap, so the array must have at least insertPosition+length+1 slots and the old element at
    * insertPosition+length is overwritten.
    */
   public static void insertByte(byte[] array, int insertPosition, int length, byte value)
   {
      int i = insertPosition + length;
      while (i > insertPosition)
      {
         // Copying from the top down reads each element before the slot below it is written;
         // copying upward would smear the first element across the range.
         array[i] = array[i-1];
         --i;
      }
      array[insertPosition] = value;
   }
   
   /**
    * Reached from copyArrayRange for int to byte; the cast keeps the low 8 bits, so 300 becomes 44
    * and -1 stays -1.
    */
   public static void copyIntsToBytes(int[] source, int sourcePosition, byte[] destination,
         int destinationPosition, int length)
   {
      int sourceLimit = sourcePosition + length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = (byte) source[sourcePosition];
         
        ++sourcePosition;
        ++destinationPosition;
      }
   }
   
   /**
    * Same shift-and-insert as insertByte: with {5,6,7,0}, insertPosition 0, length 3 and value 9,
    * the loop copies 7, 6, 5 upward and the result is {9,5,6,7}.
    */
   public static void insertInt(int[] array, int insertPosition, int length, int value)
   {
      int i = insertPosition + length;
      while (i > insertPosition)
      {
         array[i] = array[i-1];
         --i;
      }
      array[insertPosition] = value;
   }
   
   /**
    * Reached from convertArray for source code 2 and destination code 0, storing
    * converter.intToByte of each element.
    */
   public static void convertIntsToBytes(int[] source, int sourcePosition, byte[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.intToByte(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Moves one element to newPosition and shifts the elements between to close the gap: [A,B,C,D]
    * moving 0 to 2 gives [B,C,A,D], moving 3 to 1 gives [A,D,B,C]; equal positions copy nothing.
    */
   public static void moveElement(Object[] array, int oldPosition, int newPosition)
   {
      // Saved first because the arraycopy below overwrites the slot at oldPosition.
      Object toMove = array[oldPosition];
      
      if (oldPosition < newPosition) //move up
         System.arraycopy(array, oldPosition + 1, array, oldPosition, newPosition - oldPosition);
      else  // move down
         System.arraycopy(array, newPosition, array, newPosition + 1, oldPosition - newPosition);
      
      // System.arraycopy copies overlapping ranges as if through a temporary buffer, so the
      // shifted block is intact before the saved element is put back.
      array[newPosition] = toMove; 
   }
   
   /**
    * Reached from copyArrayRange for int to float; widening can round ints above 2^24, so 16777217
    * is stored as 16777216.0f.
    */
   public static void copyIntsToFloats(int[] source, int sourcePosition, float[] destination,
         int destinationPosition, int length)
   {
      int sourceLimit = sourcePosition + length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = source[sourcePosition];
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Plain sign flip in place: 0.0f becomes -0.0f and NaN stays NaN.
    */
   public static void negateFloats(float[] array, int start, int length)
   {
      int limit = start+length;
      int i = start;
      while (i < limit)
      {
         array[i] = (-array[i]);
         ++i;
      }
   }
   
   /**
    * Reached from convertArray for source code 2 and destination code 4; each element goes through
    * converter.intToNegFloat.
    */
   public static void convertIntsToFloats(int[] source, int sourcePosition, float[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.intToNegFloat(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Walks from the last index of the range down to indexFrom+1 and passes a position to
    * list.removeAt2 only when an equal item sits at a lower index in the range, so the lowest
    * occurrence of each value is never passed. For [x,y,x,y] with indexFrom 0 and length 4,
    * positions 3 and 2 are removed, 1 and 0 are not.
    */
   public static void 
   removeRepeats(ObjectBlockList list, int indexFrom, int length)
   {
      Object object;
      // Starting at the top means any removal happens above every index still to be visited.
      int position = indexFrom+length-1;
      while (position > indexFrom)
      {
         object = list.get(position);
         // The search window is indexFrom to position-1; indexOfInList calls equals on the item,
         // so a null item at a visited position throws NullPointerException.
         if (indexOfInList(list, object, indexFrom, position - indexFrom) != -1)
            list.removeAt2(position);
         
         --position;
      }
   }
   
   /**
    * Reached from convertArray when both codes are 2, storing converter.intIdentity of each
    * element.
    */
   public static void convertIntsToInts(int[] source, int sourcePosition, int[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.intIdentity(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Replaces items in array <oldInts> that equal <oldValue> with <newValue>
    * 
    * @param oldInts = array to search
    * @param oldValue = value to replace
    * @param newValue = new item
    * @param start = index from which to start search
    * @param length = number of array elements to search through
    */
   public static void replaceInts(int[] oldInts, int oldValue, int newValue, int start, int length)
   {
      // Compares with int equality, so every matching element in the range is replaced, not only
      // the first.
      int end = start+length;
      for (int i = start; i < end; i++)
      {
         if (oldValue == oldInts[i])
            oldInts[i] = newValue;
      }
   }
   
   /**
    * Reached from convertArray for source code 2 and destination code 66, storing
    * converter.shiftIntRight of each element.
    */
   public static void translateInts(int[] source, int sourcePosition, int[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.shiftIntRight(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }

   /**
    * Replaces items in object array <oldObjects> that are <oldObject> with <newObject>
    * 
    * @param oldObjects = input object array
    * @param oldObject = object to replace
    * @param newObject = new object
    * @param start = index from which to start search
    * @param length = number of array elements to search through
    */
   public static void 
   replaceObjects(Object[] oldObjects, Object oldObject, Object newObject, int start, int length)
   {
      // Matches by reference with ==, not equals; passing null as oldObject fills every null slot
      // in the range with newObject.
      int end = start + length;
      int i = start;
      while (i < end)
      {
         if (oldObject == oldObjects[i])
            oldObjects[i] = newObject;
        
        ++i;
      }
   }
   
   /**
    * Reached from copyArrayRange for int to short; the cast keeps the low 16 bits, so 70000
    * becomes 4464.
    */
   public static void copyIntsToShorts(int[] source, int sourcePosition, short[] destination,
         int destinationPosition, int length)
   {
      int sourceLimit = sourcePosition + length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = (short) source[sourcePosition];
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Multiplies in place; a scale of 0 turns infinities and NaN into NaN and keeps signs on finite
    * zeros.
    */
   public static void scaleFloats(float[] original, float scale, int start, int length)
   {
      int end = start + length;
      int i = start;
      while (i < end)
      {
         original[i] = original[i]*scale;
         ++i;
      }      
   }
   
   /**
    * Reached from convertArray for source code 2 and destination code 1, storing
    * converter.intToShort of each element.
    */
   public static void convertIntsToShorts(int[] source, int sourcePosition, short[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.intToShort(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Arithmetic shift keeps the sign, so -8 with bits 1 gives -4; Java uses only the low five bits
    * of the distance, so 33 shifts by 1.
    */
   public static void shiftRightInts(int[] ints, int bits, int start, int length)
   {
      int end = start + length;
      int i = start;
      while (i < end)
      {
         ints[i] = ints[i] >> bits;
         ++i;
      }      
   }

   /**
    * Reached from convertArray for source code 66 and destination code 4, storing
    * converter.intToFloat of each element.
    */
   public static void 
   transformIntsToFloats(int[] source, int sourcePosition, float[] destination, 
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.intToFloat(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Accumulates in float from left to right, so long ranges lose low-order digits; an empty range
    * returns 0.
    */
   public static float sumFloats(float[] array, int start, int length)
   {
      float sum = 0;
      int end = start + length;
      int i = start;
      while (i < end)
      {
         sum = sum + array[i];
         ++i;
      }
      return sum;
   }

   /**
    * Reached from convertArray for source code 66 and destination code 2, storing
    * converter.intScaleDown of each element.
    */
   public static void transformInts(int[] source, int sourcePosition, int[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.intScaleDown(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Int addition wraps silently, so sums past Integer.MAX_VALUE come back negative.
    */
   public static int sumInts(int[] array, int start, int length)
   {
      int sum = 0;
      int end = start + length;
      int i = start;
      while (i < end)
      {
         sum = sum + array[i];
         ++i;
      }
      return sum;
   }

   /**
    * Reached from convertArray when both codes are 66, storing converter.intPassThrough of each
    * element.
    */
   public static void remapInts(int[] source, int sourcePosition, int[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.intPassThrough(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Packs the rows end to end into result and returns how many slots were filled: {{a,b},{c}}
    * fills result[0..2] and returns 3. result needs at least totalLength(arrays) slots.
    */
   public static int flattenInto(Object[][] arrays, Object[] result)
   {
      int resultIndex = 0;
      int i = 0;
      while (i < arrays.length)
      {
         Object[] objects = arrays[i];
         // A null row throws NullPointerException when its length is read.
         System.arraycopy(objects, 0, result, resultIndex, objects.length);
         resultIndex += objects.length;
         ++i;
      }
      return resultIndex;
   }
   
   /**
    * Copies float elements of <source> into <destination>
    * @param source = original array
    * @param destination = copy array
    * @return copy = copy array
    */
   public static float[] copyFloatsInto(float[] source, float[] destination)
   {
      // A null source leaves destination untouched; otherwise only the shorter length is copied,
      // so extra destination slots keep their values.
      if (source != null) 
         System.arraycopy(source, 0, destination, 0, 
               Math.min(source.length, destination.length));
      
      return destination;
   }

   /**
    * Same rule as copyFloatsInto: null source copies nothing and only the shared prefix length is
    * copied.
    */
   public static int[]copyIntsInto(int[] source, int[] destination)
   {
      if (source != null)
         System.arraycopy(source, 0, destination, 0, 
               Math.min(source.length, destination.length));
      
      return destination;
   }
   
   public static Object[] copyObjectRange(Object[] source, int sourcePosition,
         Object[] destination, int destinationPosition, int length)
   {
      // System.arraycopy throws on a negative length, so this guard makes length 0 or less a no-op
      // that still returns destination.
      if (length > 0)
         System.arraycopy(source, sourcePosition, destination, destinationPosition, length);
      return destination;
   }
   
   /**
    * Copies the shared prefix through copyObjectRange; a null source returns destination as is.
    */
   public static Object[] copyObjectsInto(Object[] source, Object[] destination)
   {
      if (source != null)
         return copyObjectRange(source, 0, destination, 0, Math.min(source.length, destination.length));
      else
         return destination;
   }
   
   /**
    * Reached from copyArrayRange for short to byte; the cast keeps the low 8 bits, so 300 becomes
    * 44.
    */
   public static void copyShortsToBytes(short[] source, int sourcePosition, byte[] destination,
         int destinationPosition, int length)
   {
      int sourceLimit = sourcePosition + length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = (byte) source[sourcePosition];
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Reached from convertArray for source code 1 and destination code 0, storing
    * converter.shortToByte of each element.
    */
   public static void convertShortsToBytes(short[] source, int sourcePosition, byte[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.shortToByte(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }

   /**
    * Reached from copyArrayRange for short to float; every short fits a float exactly.
    */
   public static void copyShortsToFloats(short[] source, int sourcePosition, float[] destination,
         int destinationPosition, int length)
   {
      int sourceLimit = sourcePosition + length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = source[sourcePosition];
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Reached from convertArray for source code 1 and destination code 4, storing
    * converter.shortToFloat of each element.
    */
   public static void convertShortsToFloats(short[] source, int sourcePosition, float[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.shortToFloat(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Reached from copyArrayRange for short to int; widening sign-extends, so -1 stays -1.
    */
   public static void copyShortsToInts(short[] source, int sourcePosition, int[] destination,
         int destinationPosition, int length)
   {
      int sourceLimit = sourcePosition + length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = source[sourcePosition];
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Reached from convertArray for source code 1 and destination code 2, storing
    * converter.shortRescale of each element.
    */
   public static void convertShortsToInts(short[] source, int sourcePosition, int[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.shortRescale(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Reached from convertArray for source code 1 and destination code 66, storing
    * converter.shortToInt of each element.
    */
   public static void decodeShortsToInts(short[] source, int sourcePosition, int[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.shortToInt(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Adds values of one float array to another
    * @param ar1 - array that receives the sums
    * @param ar2 - values to add
    * @param start - starting index
    * @param length - number of elements
    */
   public static 
   void addFloats(float[] ar1, float[] ar2, int start, int length)
   {
      // Uses the same index in both arrays, so ar2 must also reach start+length-1; results are
      // rounded to float.
      int end = start + length;
      int i = start;
      while (i < end)
      {
         ar1[i] = ar1[i] + ar2[i];
         ++i;
      }      
   }
   
   /**
    * Reached from convertArray when both codes are 1, storing converter.shortIdentity of each
    * element.
    */
   public static 
   void convertShortsToShorts(short[] source, int sourcePosition, short[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.shortIdentity(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Adds values of one int array to another
    * @param ar1 - array that receives the sums
    * @param ar2 - values to add
    * @param start - starting index
    * @param length - number of elements
    */
   public static 
   void addInts(int[] ar1, int[] ar2, int start, int length)
   {
      // Int addition wraps on overflow, as in sumInts.
      int end = start + length;
      int i = start;
      while (i < end)
      {
         ar1[i] = ar1[i] + ar2[i];
         ++i;
      }      
   }
   
   /**
    * Passes freshCopy true, so the rows of two- and three-level arrays are copied too.
    */
   public static Object deepCopy(Object array)
   {
      return deepCopyArray(array, true);
   }
   
   /**
    * Compacts non-null items: reading source[sourceStart..sourceStart+length-1] as [a,null,b]
    * writes a and b to destination[destinationStart] and the next slot and returns 2. destination
    * needs room only for the returned count.
    */
   public static int copyNonNull(Object[] destination, int destinationStart,
         Object[] source,
         int sourceStart, int length)
   {
      int nonNullCount = 0;
      Object item;
      int length2 = length;
      int i = 0;
      while (i < length2)
      {
         // The read index follows i while the write index follows nonNullCount, which lags by the
         // number of nulls skipped.
         item  = source[sourceStart + i];
         if (item != null)
         {
            destination[destinationStart + nonNullCount] = item;
            ++nonNullCount;
         }
         ++i;
      }
      
      return nonNullCount;
   }
   
   /**
    * Copies <original> into a new array of the given type code and the same length.
    */
   public static Object copyWithCapacity(Object original, int type)
   {
      if (original == null)
         return null;
      
      // The new array has the same length, so copyOf reuses it rather than allocating, and
      // copyArrayRange casts each element to the requested type.
      Object converted = ArrayTypes.newArray(type, lengthOf(original));
      return copyOf(original, converted);
   }
   
   /**
    * Copies <ar1> and <ar2> into an array of objects, <ar3>
    * @param ar1 - first part
    * @param ar2 - second part
    * @param ar3 - target array
    * @return ar3
    */
   public static Object[] concatArrays(Object[] ar1, Object[] ar2, Object[] ar3)
   {
      // ar3 must hold ar1.length+ar2.length elements; ar2 starts right after ar1's last element.
      System.arraycopy(ar1, 0, ar3, 0, ar1.length);
      System.arraycopy(ar2, 0, ar3, ar1.length, ar2.length);
      
      return ar3;
   }
   
   /**
    * Returns a new array of the same type for the ten types tested below and null for null or any
    * other type. One-level arrays are always copied element by element. For two- and three-level
    * arrays freshCopy decides whether rows are copied or the new outer array is left with null
    * rows.
    */
   public static Object deepCopyArray(Object array, boolean freshCopy)
   {
      if (array == null)
         return null;
      
      Object array2;
      int length, i;
      
      Object result;
      // freshCopy plays no part for one-level arrays; they are copied whether it is true or false.
      if (array instanceof byte[])
      {
         length = ((byte[]) array).length;
         array2 = new byte[length];
         System.arraycopy((byte[]) array, 0, array2, 0, length);
         result = array2;
      }
      else if (array instanceof short[])
      {
         length = ((short[]) array).length;
         array2 = new short[length];
         System.arraycopy((short[]) array, 0, array2, 0, length);
         result = array2;
      }
      else if (array instanceof int[])
      {
         length = ((int[]) array).length;
         array2 = new int[length];
         System.arraycopy((int[]) array, 0, array2, 0, length);
         result = array2;
      }
      else if (array instanceof long[])
      {
         length = ((long[]) array).length;
         array2 = new long[length];
         System.arraycopy((long[]) array, 0, array2, 0, length);
         result = array2;
      }
      else if (array instanceof float[])
      {
         length = ((float[]) array).length;
         array2 = new float[length];
         System.arraycopy((float[]) array, 0, array2, 0, length);
         result = array2;
      }
      else if (array instanceof double[])
      {
         length = ((double[]) array).length;
         array2 = new double[length];
         System.arraycopy((double[]) array, 0, array2, 0, length);
         result = array2;
      }
      else if (array instanceof int[][])
      {
         int[][] intsArray = (int[][]) array;
         length = intsArray.length;
         int[][] newArray = new int[length][];
         result = newArray;
         // With freshCopy false, the result has the source's outer length but every row is null;
         // source rows are not shared.
         if (freshCopy)
         {
            i = 0;
            while (i < length)
            {
               // deepCopy returns null for a null row, so null rows stay null in the copy.
               newArray[i] = (int[]) deepCopy(intsArray[i]);
               ++i;
            }
         }
      }
      else if (array instanceof float[][])
      {
         float[][] floatsArray = (float[][]) array;
         length = floatsArray.length;
         float[][] newArray = new float[length][];
         result = newArray;
         if (freshCopy)
         {
            i = 0;
            while (i < length)
            {
               newArray[i] = (float[]) deepCopy(floatsArray[i]);
               ++i;
            }
         }
      }
      else if (array instanceof int[][][])
      {
         int[][][] intsArrayArray = (int[][][]) array;
         length = intsArrayArray.length;
         int[][][] newArray = new int[length][][];
         result = newArray;
         if (freshCopy)
         {
            i = 0;
            while (i < length)
            {
               // Each int[][] row re-enters deepCopyArray with freshCopy true, so inner int[] rows
               // are copied as well, two levels down.
               newArray[i] = (int[][]) deepCopy(intsArrayArray[i]);
               ++i;
            }
         }
      }
      else if (array instanceof float[][][])
      {
         float[][][] floatsArrayArray = (float[][][]) array;
         length = floatsArrayArray.length;
         float[][][] newArray = new float[length][][];
         result = newArray;
         if (freshCopy)
         {
            i = 0;
            while (i < length)
            {
               newArray[i] = (float[][]) deepCopy(floatsArrayArray[i]);
               ++i;
            }               
         }
      }
      else
      {
         // Types outside the tested list, such as Object[] or double[][], give null rather than a
         // shared reference.
         return null;
      }
      
      return result;
   }
   
   public static Object convertArray(Object source, int sourcePosition, int sourceType, Object destination,
         int destinationPosition, int destinationType, int length, ArrayConverter converter)
   {
      // dispatch on the source and destination type codes; unmatched pairs copy nothing
      switch (sourceType)
      {
      // Source code 0 is cast to byte[]; a source of another array type throws ClassCastException
      // here.
      case 0:
         switch (destinationType)
         {
            case 0:
               convertBytesToBytes((byte[]) source, sourcePosition, (byte[]) destination, destinationPosition, length, converter);
               break;
            case 1:
               convertBytesToShorts((byte[]) source, sourcePosition, (short[]) destination, destinationPosition, length, converter);
               break;
            case 2:
               convertBytesToInts((byte[]) source, sourcePosition, (int[]) destination, destinationPosition, length, converter);
               break;
            // Destination codes 2 and 66 are both cast to int[] and differ only in which converter
            // method is used.
            case 66:
               decodeBytesToInts((byte[]) source, sourcePosition, (int[]) destination, destinationPosition, length, converter);
               break;
            case 4:
               convertBytesToFloats((byte[]) source, sourcePosition, (float[]) destination, destinationPosition, length, converter);
               break;
         }
         break;
      case 1:
         switch (destinationType)
         {
            case 0:
               convertShortsToBytes((short[]) source, sourcePosition, (byte[]) destination, destinationPosition, length, converter);
               break;
            case 1:
               convertShortsToShorts((short[]) source, sourcePosition, (short[]) destination, destinationPosition, length, converter);
               break;
            case 2:
               convertShortsToInts((short[]) source, sourcePosition, (int[]) destination, destinationPosition, length, converter);
               break;
            case 66:
               decodeShortsToInts((short[]) source, sourcePosition, (int[]) destination, destinationPosition, length, converter);
               break;
            case 4:
               convertShortsToFloats((short[]) source, sourcePosition, (float[]) destination, destinationPosition, length, converter);
               break;
         }
         break;
      case 2:
         switch (destinationType)
         {
            case 0:
               convertIntsToBytes((int[]) source, sourcePosition, (byte[]) destination, destinationPosition, length, converter);
               break;
            case 1:
               convertIntsToShorts((int[]) source, sourcePosition, (short[]) destination, destinationPosition, length, converter);
               break;
            case 2:
               convertIntsToInts((int[]) source, sourcePosition, (int[]) destination, destinationPosition, length, converter);
               break;
            case 66:
               translateInts((int[]) source, sourcePosition, (int[]) destination, destinationPosition, length, converter);
               break;
            case 4:
               convertIntsToFloats((int[]) source, sourcePosition, (float[]) destination, destinationPosition, length, converter);
               break;
         }
         break;
      // Source code 66 is cast to int[] and supports only destinations 66, 2 and 4; any other
      // destination copies nothing.
      case 66:
         switch (destinationType)
         {
            case 66:
               remapInts((int[]) source, sourcePosition, (int[]) destination, destinationPosition, length, converter);
               break;
            case 2:
               transformInts((int[]) source, sourcePosition, (int[]) destination, destinationPosition, length, converter);
               break;
            case 4:
               transformIntsToFloats((int[]) source, sourcePosition, (float[]) destination, destinationPosition, length, converter);
               break;
         }
         break;
      case 4:
         switch (destinationType)
         {
            case 0:
               convertFloatsToBytes((float[]) source, sourcePosition, (byte[]) destination, destinationPosition, length, converter);
               break;
            case 1:
               convertFloatsToShorts((float[]) source, sourcePosition, (short[]) destination, destinationPosition, length, converter);
               break;
            case 2:
               decodeFloatsToInts((float[]) source, sourcePosition, (int[]) destination, destinationPosition, length, converter);
               break;
            case 66:
               convertFloatsToInts((float[]) source, sourcePosition, (int[]) destination, destinationPosition, length, converter);
               break;
            case 4:
               convertFloatsToFloats((float[]) source, sourcePosition, (float[]) destination, destinationPosition, length, converter);
               break;
         }
         break;
      }
      
      // The destination is returned even when no code pair matched and nothing was written.
      return destination;
   }
   
   /**
    * Two nulls compare equal, one null does not; otherwise lengths must match and every element
    * must be equal.
    */
   public static boolean arraysEqualInts(int[] ar1, int[] ar2)
   {
      if (ar1 == null)
         return ar2 == null;
      else if (ar2 == null)
         return false;
      
      int length = ar1.length;
      if (length != ar2.length)
         return false;
      
      boolean result = true;
      for (int i = 0; i < length; i++)
      {
         if (ar1[i] != ar2[i])
            return false;
      }
      
      return result;
   }
   
   public static Object copyArrayRange(Object source, int sourcePosition,
   		Object destination, int destinationPosition, int length)
   {
   	// Codes come from the arrays themselves, unlike convertArray, which trusts the caller's codes.
   	int type1 = ArrayTypes.typeOf(source);
   	int type2 = ArrayTypes.typeOf(destination);
   	
   	switch (type1)
   	{
   	case 0:
   		switch (type2)
   		{
   		case 0:
   			// Same-type pairs use System.arraycopy, which also allows source and destination to be
   			// the same array with overlapping ranges.
   			System.arraycopy((byte[]) source, sourcePosition, (byte[]) destination, destinationPosition, length); break;
   		case 1:
   			copyBytesToShorts((byte[]) source, sourcePosition, (short[]) destination, destinationPosition, length); break;
   		case 2:
   			copyBytesToInts((byte[]) source, sourcePosition, (int[]) destination, destinationPosition, length); break;
   		case 4:
   			copyBytesToFloats((byte[]) source, sourcePosition, (float[]) destination, destinationPosition, length); break;
   		}
   		break;
   	case 1:
   		switch (type2)
   		{
   		case 0:
   			copyShortsToBytes((short[]) source, sourcePosition, (byte[]) destination, destinationPosition, length); break;
   		case 1:
   			System.arraycopy((short[]) source, sourcePosition, (short[]) destination, destinationPosition, length); break;
   		case 2:
   			copyShortsToInts((short[]) source, sourcePosition, (int[]) destination, destinationPosition, length); break;
   		case 4:
   			copyShortsToFloats((short[]) source, sourcePosition, (float[]) destination, destinationPosition, length); break;
   		}
   		break;
   	case 2:
   		switch (type2)
   		{
   		case 0:
   			copyIntsToBytes((int[]) source, sourcePosition, (byte[]) destination, destinationPosition, length); break;
   		case 1:
   			copyIntsToShorts((int[]) source, sourcePosition, (short[]) destination, destinationPosition, length); break;
   		case 2:
   			System.arraycopy((int[]) source, sourcePosition, (int[]) destination, destinationPosition, length); break;
   		case 4:
   			copyIntsToFloats((int[]) source, sourcePosition, (float[]) destination, destinationPosition, length); break;
   		}
   		break;
   	case 4:
   		switch (type2)
   		{
   		case 0:
   			copyFloatsToBytes((float[]) source, sourcePosition, (byte[]) destination, destinationPosition, length); break;
   		case 1:
   			copyFloatsToShorts((float[]) source, sourcePosition, (short[]) destination, destinationPosition, length); break;
   		case 2:
   			copyFloatsToInts((float[]) source, sourcePosition, (int[]) destination, destinationPosition, length); break;
   		case 4:
   			System.arraycopy((float[]) source, sourcePosition, (float[]) destination, destinationPosition, length); break;
   		}
   		break;
   	}
   	
   	// Type pairs outside codes 0, 1, 2 and 4 copy nothing and still return destination.
   	return destination;
   }
   
   /**
    * Used for increasing the capacity of an array to 3/2 its length
    */
   public static int growCapacity(int minimum)
   {
      // Sizes below 2 go straight to 2, so an empty or single-slot buffer still grows.
      if (minimum < 2) 
         return 2;
      
      // Integer division rounds down: 2 gives 3, 3 gives 4 and 10 gives 15; minimum*3 is computed
      // in int and stays exact only up to 715827882.
      return minimum * 3 / 2;
   }
   
   /**
    * With allocated null, the target array is created with allocatedType and the source array's
    * length. A supplied allocated array must hold at least lengthOf(array) elements.
    */
   public static Object convertArrayInto(Object array, int sourceType, Object allocated,
         int allocatedType, ArrayConverter function)
   {
      if (array == null)
         return null;
      
      // The whole source is converted, so a supplied allocated array shorter than this length
      // fails during conversion.
      int length = lengthOf(array);
      
      Object converted;
      if (allocated != null)
         converted = allocated;
      else
         converted = ArrayTypes.newArray(allocatedType, length);
      
      // convertArray returns the same destination object it was given, so converted still refers
      // to the allocated or newly made array.
      converted = convertArray(array, 0, sourceType, converted, 0, allocatedType, length, function);
      
      return converted;
   }
   
   /**
    * Writes value into start to start+length-1; a length of 0 or less writes nothing.
    */
   public static void fillBytes(byte[] array, byte value, int start, int length)
   {
      int end = start + length;
      int i = start;
      while (i < end)
      {
         array[i] = value;
         ++i;
      }      
   }
   
   /**
    * Copies <array1> into <array2>, where <array2> is either null or has length equal to <array1>
    * @param array1 - array to copy
    * @param array2 - if null or of another length, a new array of array1's type and length is used
    * @return the filled copy
    */
   public static Object copyOf(Object array1, Object array2)
   {
      if (array1 == null)
         return null;
      
      int length = lengthOf(array1);
      
      // A supplied array2 of matching length is kept even when its element type differs, and
      // copyArrayRange then casts each element to that type.
      if (array2 == null || lengthOf(array2) != length)
         array2 = ArrayTypes.newArray(ArrayTypes.typeOf(array1), length);
      
      return copyArrayRange(array1, 0, array2, 0, length);
   }
   
   public static void fillFloats(float[] a, float value, int start, int length)
   {
      int end = start + length;
      int i = start;
      while (i < end)
      {
         a[i] = value;
         ++i;
      }
   }
   
   /**
    * Reuses copy only when its length equals original's, otherwise allocates, so callers must use
    * the returned array rather than the one passed in.
    */
   public static byte[] copyBytes(byte[] original, byte[] copy)
   {
      if (original == null)
         return null;
      
      int length = original.length;
      
      if (copy == null || copy.length != length)
         copy = new byte[length];
      
      System.arraycopy(original, 0, copy, 0, length);
      
      return copy;
   }

   public static void fillInts(int[] a, int value, int start, int length)
   {
      int end = start + length;
      int i = start;
      while (i < end)
      {
         a[i] = value;
         ++i;
      }      
   }
   
   /**
    * Same reuse rule as copyBytes: a copy of the wrong length is replaced by a new array.
    */
   public static float[] copyFloats(float[] original, float[] copy)
   {
      if (original == null)
         return null;
      
      int length = original.length;
      
      if (copy == null || copy.length != length)
         copy = new float[length];
      
      System.arraycopy(original, 0, copy, 0, length);
      return copy;
   }

   /**
    * Stores the same newObject reference in every slot of the range.
    */
   public static void fillObjects(Object[] oldObjects, Object newObject, int start, int length)
   {
      int end = start + length;
      int i = start;
      while (i < end)
      {
         oldObjects[i] = newObject;
         ++i;
      }
   }
   
   /**
    * Same reuse rule as copyBytes, for ints.
    */
   public static int[] copyInts(int[] original, int[] copy)
   {
      if (original == null)
         return null;
      
      int length = original.length;
      
      if (copy == null || copy.length != length)
         copy = new int[length];
      
      System.arraycopy(original, 0, copy, 0, length);
      return copy;
   }

   /**
    * start and length select rows of the outer array; each non-null row is filled over its whole
    * length and null rows are skipped.
    */
   public static void fillInnerInts(int[][] array, int value, int start, int length)
   {
      int end = start + length;
      int[] innerInts;
      int i = start;
      while (i < end)
      {
         innerInts = array[i];
         if (innerInts != null)
            fillInts(innerInts, value, 0, innerInts.length);
         ++i;
      }         
   }
   
   /**
    * Same reuse rule as copyBytes, for longs.
    */
   public static long[] copyLongs(long[] original, long[] copy)
   {
      if (original == null)
         return null;
      
      int length = original.length;
      
      if (copy == null || copy.length != length)
         copy = new long[length];
      
      System.arraycopy(original, 0, copy, 0, length);
      return copy;
   }

   /**
    * Writes pattern count times back to back from start: pattern {1,2}, start 3 and count 2 fill
    * indices 3 to 6 with 1,2,1,2.
    */
   public static void repeatBytes(byte[] array, byte[] pattern,
         int start, int count)
   {
      int length = pattern.length;
      // An empty pattern makes end equal start, so the loop is skipped rather than never
      // advancing.
      int end = start + length*count;
      int i = start;
      while (i < end)
      {
         System.arraycopy(pattern, 0, array, i, length);
         i += length;
      }  
   }
   
   /**
    * Same reuse rule as copyBytes, for shorts.
    */
   public static short[] copyShorts(short[] original, short[] copy)
   {
      if (original == null)
         return null;
      
      int length = original.length;
      
      if (copy == null || copy.length != length)
         copy = new short[length];
      
      System.arraycopy(original, 0, copy, 0, length);
      return copy;
   }
   
   /**
    * Utility method for comparing two arrays for inequality.
    * Returns the first index i such that a[i] != b[i].
    * If arrays are equal up to the end of the shorter array, returns -1.
    *
    * @param a The first array to compare.
    * @param b The second array to compare.
    * @return The first index where the two arrays differ, or -1 if no difference is found.
    */
   public static int firstMismatch(float[] a, float[] b)
   {
      int minLen = Math.min(a.length, b.length);
      for (int i = 0; i < minLen; i++)
      {
         // NaN is never equal to itself, so a NaN at the same index in both arrays is reported as
         // a mismatch, while 0.0f and -0.0f are treated as equal.
         if (a[i] != b[i])
            return i;
      }
      return -1;
   }
   
   /**
    * Reached from convertArray when both codes are 0, storing converter.byteIdentity of each
    * element.
    */
   public static void 
   convertBytesToBytes(byte[] source, int sourcePosition, byte[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.byteIdentity(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Returns the first index in start to start+length-1 whose item equals object, or -1; object
    * must be non-null because equals is called on it.
    */
   public static int 
   indexOfInList(ObjectBlockList list, Object object, int start, int length)
   {
      int length2 = start+length;
      Object current;
      int i = start;
      while (i < length2)
      {
         current = list.get(i);
         if (object.equals(current))
            return i;
         ++i;
      }
      return -1;
   }
   
   /**
    * Reached from copyArrayRange for byte to float; bytes are signed, so 0xFF arrives as -1.0f.
    */
   public static void copyBytesToFloats(byte[] source, int sourcePosition, float[] destination,
         int destinationPosition, int length)
   {
      int sourceLimit = sourcePosition + length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = source[sourcePosition];
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Returns the index of <object> in <objects> or -1 if not found.
    * Uses equals.
    */
   public static int indexOfObject(Object[] objects, Object object)
   {
      // object must be non-null, since the range search calls equals on it.
      return indexOfObjectRange(objects, object, 0, objects.length);
   }
   
   /**
    * Reached from convertArray for source code 0 and destination code 4, storing
    * converter.byteToFloat of each element.
    */
   public static void convertBytesToFloats(byte[] source, int sourcePosition, float[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.byteToFloat(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Returns the index of <object> in <objects> within range <position> to <position>+<length> 
    * or -1 if not found. Uses equals
    */
   public static int indexOfObjectRange(Object[] objects, Object object, int position, int length)
   {
      int length2 = position+length;
      int i = position;
      while (i < length2)
      {
         // equals is called on object, so null array slots are compared safely but a null object
         // throws NullPointerException.
         if (object.equals(objects[i]))
            return i;
         
         ++i;
      }
      return -1;
   }
   
   /**
    * Reached from copyArrayRange for byte to int; widening sign-extends, so byte 0xFF becomes -1,
    * not 255.
    */
   public static void copyBytesToInts(byte[] source, int sourcePosition, int[] destination,
         int destinationPosition, int length)
   {
      int sourceLimit = sourcePosition + length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = source[sourcePosition];
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }

   /**
    * Returns the index of <aChar> in <chars> or -1 if not found.
    */
   public static int indexOfChar(char[] chars, char aChar)
   {
      // Searches the whole array by char equality.
      return indexOfCharRange(chars, aChar, 0, chars.length);
   }
   
   /**
    * Reached from convertArray for source code 0 and destination code 2, storing
    * converter.byteToInt of each element.
    */
   public static void convertBytesToInts(byte[] source, int sourcePosition, int[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.byteToInt(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }

   /**
    * Returns the index of <aChar> in <chars> within range <position> to <position>+<length>
    * or -1 if not found.
    */
   public static int indexOfCharRange(char[] chars, char aChar, int position, int length)
   {
      int length2 = position+length;
      int i = position;
      while (i < length2)
      {
         if (chars[i] == aChar)
            return i;
         ++i;
      }
      return -1;
   }

   /**
    * Reached from convertArray for source code 0 and destination code 66, storing
    * converter.byteScale of each element.
    */
   public static 
   void decodeBytesToInts(byte[] source, int sourcePosition, int[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.byteScale(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }
   
   /**
    * Returns the index of <fl> in <fls> or -1 if not found.
    */
   public static int indexOfFloat(float[] fls, float fl)
   {
      // Searches the whole array; see indexOfFloatRange for how NaN and signed zeros compare.
      return indexOfFloatRange(fls, fl, 0, fls.length);
   }
   
   /**
    * Reached from copyArrayRange for byte to short; values are sign-extended.
    */
   public static void copyBytesToShorts(byte[] source, int sourcePosition, short[] destination,
         int destinationPosition, int length)
   {
      int sourceLimit = sourcePosition + length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = source[sourcePosition];
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }

   /**
    * Returns the index of <fl> in <fls> between position and position+length
    * or -1 if not found.
    */
   public static int indexOfFloatRange(float[] fls, float fl, int position, int length)
   {
      int length2 = position+length;
      int i = position;
      while (i < length2)
      {
         // Float == means a NaN target is never found and 0.0f matches -0.0f.
         if (fls[i] == fl)
            return i;
         ++i;
      }
      return -1;
   }
   
   /**
    * Reached from convertArray for source code 0 and destination code 1, storing
    * converter.byteToShort of each element.
    */
   public static void convertBytesToShorts(byte[] source, int sourcePosition, short[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.byteToShort(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }

   /**
    * Returns the first index of <anInt> in <ints> or -1 if not found.
    */
   public static int indexOfInt(int[] ints, int anInt)
   {
      return indexOfIntRange(ints, anInt, 0, ints.length);
   }
   
   /**
    * Reached from copyArrayRange for float to byte; the float is truncated to an int and then cut
    * to its low 8 bits, so 300.7f becomes 300 and then 44.
    */
   public static void copyFloatsToBytes(float[] source, int sourcePosition, byte[] destination,
         int destinationPosition, int length)
   {
      int sourceLimit = sourcePosition + length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = (byte) source[sourcePosition];
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }

   /**
    * Returns the first index of <anInt> in <ints> within range <position> to <position>+<length> 
    * or -1 if not found.
    */
   public static int indexOfIntRange(int[] ints, int anInt, int position, int length)
   {
      int length2 = position+length;
      int i = position;
      while (i < length2)
      {
         if (ints[i] == anInt)
            return i;
         ++i;
      }
      return -1;
   }
   
   /**
    * Reached from convertArray for source code 4 and destination code 0, storing
    * converter.floatToByte of each element.
    */
   public static void convertFloatsToBytes(float[] source, int sourcePosition, byte[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition + length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.floatToByte(source[sourcePosition]);
         
        ++sourcePosition;
        ++destinationPosition;
      }
   }

   /**
    * Returns the index of <anObject> in <anArray> or -1 if not found.
    * Compares by identity.
    */
   public static int indexOfIdentity(Object[] anArray, Object anObject)
   {
      // Matches by reference, so null is a valid target and equal but distinct objects are not
      // found.
      return identityIndexOfRange(anArray, anObject, 0, anArray.length);
   }
   
   /**
    * Reached from convertArray when both codes are 4, storing converter.floatIdentity of each
    * element.
    */
   public static void convertFloatsToFloats(float[] source, int sourcePosition, float[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.floatIdentity(source[sourcePosition]);
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }

   /**
    * Loops through <anArray> from index <position> to index <position>+<length>
    * @return index of <anObject> in <anArray> or -1 if not found.
    */
   public static int 
   identityIndexOfRange(Object[] anArray, Object anObject, int position, int length)
   {
      int length2 = position+length;
      int i = position;
      while (i < length2)
      {
         // Reference comparison; equals is never called, so null slots and a null target need no
         // special care.
         if (anArray[i] == anObject)
            return i;
         ++i;
      }
      return -1;
   }
   
   /**
    * Reached from copyArrayRange for float to int; the cast truncates toward zero, so -2.9f
    * becomes -2, NaN becomes 0 and out-of-range values clamp to the int limits.
    */
   public static void copyFloatsToInts(float[] source, int sourcePosition, int[] destination,
         int destinationPosition, int length)
   {
      int sourceLimit = sourcePosition + length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = (int) source[sourcePosition];
         
         ++sourcePosition;
         ++destinationPosition;
      }
   }

   /**
    * Returns the sum of lengths in the jagged array, <arrays>.
    */
   public static int totalFloatLength(float[][] arrays)
   {
      int total = 0;
      int i = 0;
      while (i < arrays.length)
      {
         // A null row throws NullPointerException; the sum wraps if the lengths add past
         // Integer.MAX_VALUE.
         total += arrays[i].length;
         ++i;
      }
      return total;
   }

   /**
    * Reached from convertArray for source code 4 and destination code 2, storing
    * converter.floatToInt of each element.
    */
   public static void decodeFloatsToInts(float[] source, int sourcePosition, int[] destination,
         int destinationPosition, int length, ArrayConverter converter)
   {
      int sourceLimit = sourcePosition+length;
      while (sourcePosition < sourceLimit)
      {
         destination[destinationPosition] = converter.floatToInt(source[sourcePosition]);
         
        ++sourcePosition;
        ++destinationPosition;
      }
   }

   /**
    * Returns the sum of lengths in the jagged array, <arrays>.
    */
   public static int totalLength(Object[][] arrays)
   {
      // Gives the result size flattenInto needs for the same rows; null rows throw
      // NullPointerException here too.
      int total = 0;
      int i = 0;
      while (i < arrays.length)
      {
         total += arrays[i].length;
         ++i;
      }
      return total;
   }
}
