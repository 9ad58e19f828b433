/*
 * Prints log lines to standard output, each prefixed with a timestamp and the current thread's
 * name.
 */
package com.obvivio.util;

import java.awt.Toolkit;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugLog
{
  private static PrintStream output = System.out;

  private static boolean debugEnabled = false;

  private static boolean traceEnabled = false;

  /**
   * SimpleDateFormat is not thread-safe, so each thread gets its own instance on first use.
   */
  private static final ThreadLocal dateFormatHolder = new ThreadLocal()
  {
    protected Object initialValue()
    {
      return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
    }
  };

  public static boolean passThrough(boolean paramBoolean)
  {
    return paramBoolean;
  }

  public static void setTraceEnabled(boolean paramBoolean)
  {
  }

  private static DateFormat getDateFormat()
  {
    return (DateFormat)dateFormatHolder.get();
  }

  public static void log(String paramString)
  {
    try
    {
      // Produces lines shaped [yyyy.MM.dd HH:mm:ss.SSS][thread-name] message.
      paramString = new StringBuffer().append('[').append(getDateFormat().format(new Date())).append("][").append(Thread.currentThread().getName()).append("] ").append(paramString).toString();
    }
    catch (Throwable localThrowable)
    {
      // If prefixing fails, the message is still printed with the exception text appended.
      paramString = new StringBuffer().append(paramString).append(" e=").append(localThrowable).toString();
    }
    output.println(paramString);
  }

  public static void logError(Throwable paramThrowable, String paramString)
  {
  }

  public static final void doNothing()
  {
  }

  public static void beep2()
  {
    // Sounds the default AWT toolkit beep.
    Toolkit.getDefaultToolkit().beep();
  }
}
