/*
 * Register request carrying only the account fields, posted to the register path.
 */
package com.gs.cloudstorage.model.request;

import java.util.List;
import java.util.Map;

/**
 * Registers the account with the cloud-save server.
 */
public class ArchiveRegisterRequest extends ArchiveBaseRequest {
  public ArchiveRegisterRequest(List<String> hosts, String gameId, String uid, String accessToken,
      String channelId, Map<String, String> ext) {
    super(hosts, "/archive/register", gameId, uid, accessToken, channelId, ext);
  }
}
