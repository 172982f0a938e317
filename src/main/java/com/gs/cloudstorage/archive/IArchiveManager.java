/*
 * Archive operations on the cloud server. Each reports through a CSCallback, whose type parameter
 * is the success data: Void for actions and ArchiveInfo for the fetch.
 */
package com.gs.cloudstorage.archive;

import com.gs.cloudstorage.model.ArchiveInfo;
import com.gs.cloudstorage.model.CSCallback;

public interface IArchiveManager {
  void init(CSCallback<Void> callback);

  void register(CSCallback<Void> callback);

  void fetchRemoteArchiveInfo(CSCallback<ArchiveInfo> callback);

  void uploadArchive(String localFilePath, String descString, long deviceTime,
      CSCallback<Void> callback);

  void downloadArchive(String archiveInfoId, String localFilePath, CSCallback<Void> callback);

  void deleteArchive(String archiveInfoId, CSCallback<Void> callback);
}
