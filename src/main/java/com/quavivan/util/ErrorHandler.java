package com.quavivan.util;

/**
 * Copies stack traces between errors where the runtime supports it.
 */
public class ErrorHandler extends Obj
{
  // Singleton instance
  private static ErrorHandler instance;

  /**
   * Lazily created and not synchronized; with concurrent first calls more than one instance may be
   * built, and any of them is kept.
   */
  public static ErrorHandler getInstance()
  {
    if (instance == null)
    {
      if (ObjConst.hasStackTraceSupport())
      {
        try
        {
          instance = (ErrorHandler) Class.forName("com.quavivan.util.StackTraceErrorHandler").newInstance();
        }
        catch (Throwable ignore)
        {
          // Any failure to load falls back to the base class, whose report does nothing.
          instance = null;
        }
      }
      if (instance == null)
      {
        instance = new ErrorHandler();
      }
    }
    return instance;
  }

  /**
   * Override to copy the stack trace from the source error.
   * @param error the error that receives the stack trace
   * @param source the error whose stack trace is copied
   */
  public void report(Throwable error, Throwable source)
  {
  }
}
