/*
 * Delete request: it adds the archive id, file name and game version after the account fields, and
 * any null value among them is left out of the form.
 */
package com.gs.cloudstorage.model.request;

import java.util.List;
import java.util.Map;

/**
 * Deletes one cloud archive by its id.
 */
public class ArchiveDeleteRequest extends ArchiveBaseRequest {
  public ArchiveDeleteRequest(List<String> hosts, String gameId, String uid, String accessToken,
      String channelId, Map<String, String> ext, String archiveInfoId, String fileName,
      String gameVersion) {
    super(hosts, "/archive/delete", gameId, uid, accessToken, channelId, ext);
    params.put("id", archiveInfoId);
    params.put("fileName", fileName);
    params.put("gameVersion", gameVersion);
  }
}
