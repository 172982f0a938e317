// Stand-in for the maker's analytics service, which is not rebuilt: it only logs the event.
package com.base.trackingdata;

import android.util.Log;

import java.util.Map;

public class Track {
  private static final Track INSTANCE = new Track();

  public static Track getInstance() {
    return INSTANCE;
  }

  public void reportCustomEvent(boolean realTime, String module, String event, String page,
      String count, Map<String, String> props) {
    Log.d("Track", module + " " + event + " " + page + " " + count + " " + props);
  }
}
