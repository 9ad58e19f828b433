package com.quavivan.util;

/**
 * Told by a TaskQueue while it waits for its submitted jobs to finish.
 */
public interface WaitListener
{
  /**
   * Called with the queue's parent when jobs are still outstanding.
   */
  public void signal(TaskParent taskParent);

  /**
   * Called once the outstanding jobs have finished.
   */
  public void wake();
}
