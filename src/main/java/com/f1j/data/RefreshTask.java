package com.f1j.data;

/**
 * Work handed to the book's query pool when data sources are refreshed.
 */
public interface RefreshTask
{
  /**
   * Run the refresh task.
   */
  void run() throws Exception;
}
