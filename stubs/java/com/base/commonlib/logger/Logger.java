// Stand-in for the maker's common library logger: writes to android.util.Log.
package com.base.commonlib.logger;

import android.util.Log;

public class Logger {
  private static final String TAG = "Logger";

  public static void d(String msg) {
    Log.d(TAG, msg);
  }

  public static void e(Throwable t, String msg) {
    Log.e(TAG, msg, t);
  }
}
