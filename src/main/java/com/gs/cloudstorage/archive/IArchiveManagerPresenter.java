/*
 * What the archive screen asks of its presenter: attach and detach the view, refresh each side,
 * then upload, download or delete with the infos given.
 */
package com.gs.cloudstorage.archive;

import com.gs.cloudstorage.model.ArchiveInfo;

public interface IArchiveManagerPresenter {
  void attachView(IArchiveManagerView view);

  void detachView();

  void updateLocalArchiveInfo();

  void updateRemoteArchiveInfo();

  void uploadLocalArchive(ArchiveInfo localInfo, ArchiveInfo remoteInfo);

  void downloadRemoteArchive(ArchiveInfo localInfo, ArchiveInfo remoteInfo);

  void deleteRemoteArchive(ArchiveInfo remoteInfo);
}
