package com.obvivio.util;

/**
 * Checks of conditions the code relies on.
 */
public final class Assert
{
  private Assert()
  {
  }

  /**
   * Fails with IllegalStateException when the condition does not hold.
   */
  public static void isTrue(boolean condition)
  {
    // Every failure carries the same message; the stack trace shows which check failed.
    if (!condition)
      throw new IllegalStateException("assertion failed");
  }
}
