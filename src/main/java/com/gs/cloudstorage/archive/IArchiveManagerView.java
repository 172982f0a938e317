/*
 * The methods the presenter uses to drive the archive screen: show or hide each save's panel,
 * loading and progress states, notices, toasts and retry dialogs. The context getters give access
 * to resources and dialogs.
 */
package com.gs.cloudstorage.archive;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.gs.cloudstorage.model.ArchiveInfo;

public interface IArchiveManagerView {
  Context getContext();

  Activity getActivity();

  void showLocalArchiveInfo(ArchiveInfo info);

  void hideLocalArchiveInfo();

  void showRemoteArchiveInfo(ArchiveInfo info);

  void hideRemoteArchiveInfo();

  void showLoadingDialog();

  void hideLoadingDialog();

  void showUploadingInfo();

  void hideUploadingInfo();

  void showDownloadingInfo();

  void hideDownloadingInfo();

  /**
   * With a null button text and listener, the dialog has a plain OK that closes it.
   */
  void showNotifyDialog(String title, String message, String buttonText,
      DialogInterface.OnClickListener listener);

  void showRetryFetchDialog();

  /**
   * The infos passed in are kept by the dialog, and a retry runs again with those same values.
   */
  void showRetryUploadDialog(ArchiveInfo localInfo, ArchiveInfo remoteInfo);

  void showRetryDownloadDialog(ArchiveInfo localInfo, ArchiveInfo remoteInfo);

  void showToastMessage(String message);
}
