/*
 * Reports an error by replacing its stack trace with the source's, so it points to where the
 * source was thrown.
 */
package com.quavivan.util;

/**
 * Copies the stack trace of the source error to the target error.
 */
public class StackTraceErrorHandler extends ErrorHandler
{
  /**
   * Replaces the target's stack trace; both errors must be non-null.
   */
  public void report(Throwable error, Throwable source)
  {
    error.setStackTrace(source.getStackTrace());
  }
}
