/*
 * List request with the account fields and the game version, posted to the list path.
 */
package com.gs.cloudstorage.model.request;

import java.util.List;
import java.util.Map;

/**
 * Lists the account's cloud archives.
 */
public class ArchiveListRequest extends ArchiveBaseRequest {
  public ArchiveListRequest(List<String> hosts, String gameId, String uid, String accessToken,
      String channelId, Map<String, String> ext, String gameVersion) {
    super(hosts, "/archive/list", gameId, uid, accessToken, channelId, ext);
    params.put("gameVersion", gameVersion);
  }
}
