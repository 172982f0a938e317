/*
 * Static settings that every archive request and task reads when it is built, so a change applies
 * to calls started after it.
 */
package com.gs.cloudstorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Values shared by every archive call: the hosts in the order to try them, the game and the
 * registered account.
 */
public class CSConfig {
  /**
   * Upload and download use only the first host; requests try all of them in order.
   */
  public static volatile List<String> hosts = new ArrayList<>();
  public static volatile String gameId;
  public static volatile String uid;
  public static volatile String accessToken;
  public static volatile String channelId;
  public static volatile Map<String, String> ext;
  public static volatile String gameVersion;
  public static volatile String probePath;

  public static void resetHosts(List<String> newHosts) {
    // Copying makes later changes to the caller's list invisible here, and swapping the whole
    // reference lets readers on other threads see either the old list or the new one.
    hosts = new ArrayList<>(newHosts);
  }
}
