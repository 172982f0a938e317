// Stand-in for the maker's shared HTTP library (com.http.lib): only the delivery that hands
// results to the main thread.
package com.http.lib;

import android.os.Handler;
import android.os.Looper;

public class HttpClientUtils {
  private static final HttpClientUtils INSTANCE = new HttpClientUtils();

  public static HttpClientUtils getInstance() {
    return INSTANCE;
  }

  /**
   * Runs posted Runnables on the main Looper.
   */
  public Handler getDelivery() {
    return new Handler(Looper.getMainLooper());
  }
}
