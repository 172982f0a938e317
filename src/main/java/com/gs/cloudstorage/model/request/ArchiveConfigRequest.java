/*
 * Remote-config request for a game only: uid, token, channel and ext are all null, so the form
 * sends only gameId.
 */
package com.gs.cloudstorage.model.request;

import java.util.List;

/**
 * Fetches the remote config of a game.
 */
public class ArchiveConfigRequest extends ArchiveBaseRequest {
  public ArchiveConfigRequest(List<String> hosts, String gameId) {
    super(hosts, "/archive/config", gameId, null, null, null, null);
  }
}
