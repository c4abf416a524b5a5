/*
 * Big-endian packing and unpacking of integers in byte arrays, plus fill and lexicographic
 * comparison helpers. The fixed-width setters and getters write and read exactly 4 or 8 bytes,
 * most significant byte first. The sized variants handle 1 to 8 bytes in the same order. No method
 * checks bounds, so callers must leave enough room from pos onward.
 */
package com.syretec.javusql;

public class DArrayFuns {
  
  public static void setInteger (byte[] buffer, int pos, int value) {
    buffer[pos  ] = (byte) ((value >> 24) & 255);
    buffer[pos+1] = (byte) ((value >> 16) & 255);
    buffer[pos+2] = (byte) ((value >>  8) & 255);
    buffer[pos+3] = (byte) (value & 255);
  }
  public static int getInteger (byte[] buffer, int pos) {
    // Each byte is sign-extended when it is promoted to int, so the mask after each shift strips
    // those extra high bits before the OR.
    return buffer[pos  ] << 24 & 0xff000000 |
           buffer[pos+1] << 16 & 0xff0000   |
           buffer[pos+2] <<  8 & 0xff00     |
           buffer[pos+3]       & 0xff       ;
  }
  public static void setLong (byte[] buffer, int pos, long value) {
    buffer[pos  ] = (byte) ((value >> 56) & 255);
    buffer[pos+1] = (byte) ((value >> 48) & 255);
    buffer[pos+2] = (byte) ((value >> 40) & 255);
    buffer[pos+3] = (byte) ((value >> 32) & 255);
    buffer[pos+4] = (byte) ((value >> 24) & 255);
    buffer[pos+5] = (byte) ((value >> 16) & 255);
    buffer[pos+6] = (byte) ((value >>  8) & 255);
    buffer[pos+7] = (byte) (value & 255);
  }
  public static long getLong (byte[] buffer, int pos) {
    // The cast to long must come before the shift, because an int shifted by 56 only shifts by 24,
    // since int shift counts use just their low five bits.
    return (long) buffer[pos  ] << 56 & 0xff00000000000000L |
           (long) buffer[pos+1] << 48 & 0xff000000000000L   |
           (long) buffer[pos+2] << 40 & 0xff0000000000L     |
           (long) buffer[pos+3] << 32 & 0xff00000000L       |
           (long) buffer[pos+4] << 24 & 0xff000000L         |
           (long) buffer[pos+5] << 16 & 0xff0000L           |
           (long) buffer[pos+6] <<  8 & 0xff00L             |
           buffer[pos+7]              & 0xffL               ;
  }
  public static void setLong (byte[] buffer, int pos, long value, int size) {
    // The cases fall through on purpose, so size n writes the low n bytes of value, most
    // significant first, at pos..pos+n-1. For example, size 3 with 0x01020304 writes 02 03 04.
    // Sizes outside 1..8 write nothing.
    switch (size) {
    case 8: buffer[pos++] = (byte) ((value >> 56) & 255);
    case 7: buffer[pos++] = (byte) ((value >> 48) & 255);
    case 6: buffer[pos++] = (byte) ((value >> 40) & 255);
    case 5: buffer[pos++] = (byte) ((value >> 32) & 255);
    case 4: buffer[pos++] = (byte) ((value >> 24) & 255);
    case 3: buffer[pos++] = (byte) ((value >> 16) & 255);
    case 2: buffer[pos++] = (byte) ((value >>  8) & 255);
    case 1: buffer[pos  ] = (byte) (value & 255);
    }
  }
  public static long getLong (byte[] buffer, int pos, int size) {
    // The first byte stays signed, so the result is sign-extended from the top byte: bytes FF FE
    // with size 2 give -2. Later bytes are masked to 0..255. A size of 0 or less still reads that
    // one byte.
    long value = buffer[pos++];
    while (size-- > 1)
      value = (value << 8) | ((long) (buffer[pos++] & 255));
    return value;
  }
  public static void setInteger (byte[] buffer, int pos, int value, int size) {
    switch (size) {
    case 4: buffer[pos++] = (byte) ((value >> 24) & 255);
    case 3: buffer[pos++] = (byte) ((value >> 16) & 255);
    case 2: buffer[pos++] = (byte) ((value >>  8) & 255);
    case 1: buffer[pos  ] = (byte) (value & 255);
    }
  }
  public static int getInteger (byte[] buffer, int pos, int size) {
    // Same as the sized getLong but in int, for sizes 1 to 4, with the same sign extension from
    // the first byte.
    int value = buffer[pos++];
    while (size-- > 1)
      value = (value << 8) | ((int) (buffer[pos++] & 255));
    return value;
  }
  public static void fill (byte[] buffer, byte b, int pos, int size) {
    while (size-- > 0)
      buffer[pos++] = b;
  }
  /**
   * Compares lexicographically on signed byte values, so 0x80 sorts before 0x00. When one array is
   * a prefix of the other, the shorter one is smaller.
   */
  public static int compareBytes (byte[] b1, byte[] b2) {
    int size = b1.length > b2.length ? b2.length : b1.length;
    for (int i = 0; i < size; i++)
      if (b1[i] != b2[i])
        return b1[i] > b2[i] ? 1 : -1;
    return b1.length == b2.length ? 0 : b1.length > b2.length ? 1 : -1;
  }
}
