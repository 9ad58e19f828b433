package com.quavivan.util;

import java.text.CharacterIterator;

/**
 * Lightweight CharacterIterator for use with char arrays.
 */
public class CharArrayIterator extends Obj implements CharacterIterator
{
  char[]        chars;
  int           begin;
  int           end;
  /**
   * last is end - 1, the final valid index; for an empty range it is begin - 1.
   */
  int           last;
  int           position;

  /**
   * Create a new CharArrayIterator, and iterate the characters in
   * the specified TextBuffer from the beginning.
   * @param buffer the TextBuffer to iterate
   */
  public CharArrayIterator(TextBuffer buffer)
  {
    this(buffer.chars, 0, buffer.length, 0);
  }

  protected CharArrayIterator(char[] chars, int begin, int end, int position)
  {
    this.chars = chars;
    this.begin = begin;
    this.end = end;
    this.last = end-1;
    this.position = position;
  }

  public char first()
  {
    // The assignment sets position to begin whether or not the range is empty.
    return (this.position = this.begin) < this.end ? this.chars[this.begin] : DONE;
  }

  public char last()
  {
    // For an empty range position stays at end and DONE is returned.
    this.position = this.end;
    return (this.begin < this.end) ? this.chars[--this.position] : DONE;
  }

  public char current()
  {
    return this.position < this.end ? this.chars[this.position] : DONE;
  }

  public char next()
  {
    if (this.position < this.last)
    {
      return this.chars[++this.position];
    }
    // At the last index, next moves position to end, so current returns DONE
    // afterwards.
    this.position = this.end;
    return DONE;
  }

  public char previous()
  {
    return this.position > this.begin ? this.chars[--this.position] : DONE;
  }

  public char setIndex(int position)
  {
    // end itself is allowed and reads as DONE.
    if (position < this.begin || position > this.end)
    {
      throw new IllegalArgumentException();
    }
    this.position = position;
    return this.position < this.end ? this.chars[this.position] : DONE;
  }

  public int getBeginIndex()
  {
    return this.begin;
  }

  public int getEndIndex()
  {
    return this.end;
  }

  public int getIndex()
  {
    return this.position;
  }

  public Object clone()
  {
    // Shares the char array; only the indices are independent.
    return new CharArrayIterator(this.chars, this.begin, this.end, this.position);
  }

}
