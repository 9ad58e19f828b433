package com.quavivan.util;

/**
 * Callable job.
 */
public interface Action
{
  /**
   * Run the code in this Action.
   */
  public void execute() throws Throwable;
}
