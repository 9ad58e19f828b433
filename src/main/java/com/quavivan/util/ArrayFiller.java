package com.quavivan.util;

/**
 * Fills portions of arrays as a low-level utility.
 *
 */
public class ArrayFiller
{
  /**
   * Fills an array with a value.
   *
   * @see java.util.Arrays#fill(byte[], byte)
   */
  public static void fill(byte[] bytes, byte value)
  {
     fill(bytes, 0, bytes.length, value);
  }


  /**
   * Fills a range in an array, assigning each element the specified value.
   * If <code>fromIndex == toIndex</code>, the range to be filled is empty.
   *
   * @see java.util.Arrays#fill(byte[], int, int, byte)
   */
  public static void fill(byte[] bytes, int fromIndex, int toIndex, byte value)
  {
    checkRange(bytes.length, fromIndex, toIndex);
    for (int index = fromIndex; index < toIndex; index++) {
        bytes[index] = value;
    }
  }

  public static void fill(int[] ints, int value)
  {
     fill(ints, 0, ints.length, value);
  }

  public static void fill(int[] ints, int fromIndex, int toIndex, int value)
  {
    checkRange(ints.length, fromIndex, toIndex);
    for (int index = fromIndex; index < toIndex; index++) {
        ints[index] = value;
    }
  }

  private static void checkRange(int length, int fromIndex, int toIndex)
  {
    // Checked in the same order as Arrays.fill: reversed range first, then each bound.
    if (fromIndex > toIndex) {
        throw new IllegalArgumentException();
    }
    if (fromIndex < 0) {
        throw new ArrayIndexOutOfBoundsException(fromIndex);
    }
    if (toIndex > length) {
        throw new ArrayIndexOutOfBoundsException(toIndex);
    }
  }
}
