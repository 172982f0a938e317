// Stand-in for the maker's common library thread pool: runs each task at once on a pooled thread.
package com.base.commonlib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RealTimeThreadPool {
  private static final RealTimeThreadPool INSTANCE = new RealTimeThreadPool();
  private final ExecutorService executor = Executors.newCachedThreadPool();

  public static RealTimeThreadPool getInstance() {
    return INSTANCE;
  }

  public void execute(Runnable task) {
    executor.execute(task);
  }
}
