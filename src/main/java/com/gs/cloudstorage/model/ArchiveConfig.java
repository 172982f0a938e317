/*
 * A key with a list of string values, as returned by the remote-config request.
 */
package com.gs.cloudstorage.model;

import java.util.List;

/**
 * One item of the remote config: "domain" lists the hosts, "ping" the probe path.
 */
public class ArchiveConfig {
  private String key;
  private List<String> values;

  public String getKey() {
    return key;
  }

  public List<String> getValues() {
    return values;
  }
}
