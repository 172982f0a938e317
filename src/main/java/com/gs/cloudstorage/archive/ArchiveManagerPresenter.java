/*
 * Presenter that connects an archive management view to ArchiveManager, showing, uploading,
 * downloading and deleting an archive kept both at a local path and in the cloud. Local info is
 * built from the constructor's path, description and time, and remote info comes from manager
 * callbacks; both are cached in fields. Attaching a view refreshes both. A finished delete or
 * upload refreshes remote info, and a finished download refreshes local info. Every callback
 * checks getView() for null because results can arrive while no view is attached.
 */
package com.gs.cloudstorage.archive;

import android.text.TextUtils;

import com.base.commonlib.logger.Logger;
import com.base.trackingdata.Track;
import com.gs.base.mvp.BasePresenter;
import com.gs.base.utils.FileUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.cloudstorage.model.ArchiveInfo;
import com.gs.cloudstorage.model.CSCallback;
import com.http.lib.exception.HttpException;

import java.io.File;
import java.util.Map;

class ArchiveManagerPresenter extends BasePresenter<IArchiveManagerView> implements
    IArchiveManagerPresenter {

  /**
   * Obtained from ArchiveManager.getInstance() and given the local path in the constructor; upload
   * and download read the path back from the manager rather than from localFilePath.
   */
  private ArchiveManager manager;
  private final String localFilePath;
  /**
   * The description and time are fixed at construction and only seed localInfo when the
   * description is non-empty and the time is positive.
   */
  private final String localArchiveDesc;
  private final long localArchiveTime;
  /**
   * Stays null until updateLocalArchiveInfo finds archive data at the path or a download succeeds;
   * once set, the constructor values are no longer used to rebuild it.
   */
  private ArchiveInfo localInfo;
  private ArchiveInfo remoteInfo;

  public ArchiveManagerPresenter(String localFilePath, String localArchiveDesc,
      long localArchiveTime) {
    this.localFilePath = localFilePath;
    this.localArchiveDesc = localArchiveDesc;
    this.localArchiveTime = localArchiveTime;
    manager = ArchiveManager.getInstance();
    manager.setLocalFilePath(localFilePath);
  }

  /**
   * Logs only non-HTTP exceptions, and only while a view is attached, because the log text is a
   * string resource read through the view's context; HTTP exceptions produce nothing here.
   */
  private void handleError(Throwable exception) {
    if (!(exception instanceof HttpException) && getView() != null) {
      String msg = getView().getContext().getString(
          ResourceUtil.getStringId(getView().getContext(), "cs_archive_unknown_error"));
      Logger.e(exception, msg);
    }
  }

  private void handleErrorMessage(String message, String errorCode) {
    if (getView() != null) {
      String msg = message;
      // Appends a full-width colon and the code only when the code is non-empty, so message
      // "Failed" with code "500" becomes "Failed：500", while a null code leaves just "Failed".
      msg += TextUtils.isEmpty(errorCode) ? "" : "\uff1a" + errorCode;
      getView().showToastMessage(msg);
    }
  }

  private void logEvent(String page, String event) {
    // Delegates with null event parameters.
    logEvent(page, event, null);
  }

  private void logEvent(String page, String event, Map<String, String> eventParams) {
    Track.getInstance().reportCustomEvent(true, "", event, page, "1", eventParams);
  }

  @Override
  public void attachView(IArchiveManagerView view) {
    super.attachView(view);
    // Runs after super.attachView so the refreshes below can reach the new view.
    updateLocalArchiveInfo();
    updateRemoteArchiveInfo();
  }

  @Override
  public void deleteRemoteArchive(final ArchiveInfo remoteInfo) {
    manager.deleteArchive(remoteInfo.getId(), new CSCallback<Void>() {
      @Override
      public void onStart() {
        if (getView() != null) {
          getView().showLoadingDialog();
        }
      }

      @Override
      public void onFinish() {
        if (getView() != null) {
          getView().hideLoadingDialog();
        }
        // Refreshing in onFinish keeps the view in step with the server whether the delete
        // succeeded or not.
        updateRemoteArchiveInfo();
      }

      @Override
      public void onSuccess(Void result) {
        // Clears the cached remote info so getRemoteInfo returns null after a delete.
        setRemoteInfo(null);
        if (getView() != null) {
          getView().hideRemoteArchiveInfo();
        }
      }

      @Override
      public void onError(Throwable exception) {
        if (getView() != null) {
          String error = getView().getContext().getString(
              ResourceUtil.getStringId(getView().getContext(), "cs_archive_failed_to_delete"));
          handleErrorMessage(error, null);
        }
      }

      @Override
      public void onFailure(String message, String errorCode) {
        handleErrorMessage(message, errorCode);
      }
    });

    logEvent("ArchiveManagerPresenter", "delete");
  }

  @Override
  public void detachView() {
    super.detachView();
  }

  @Override
  public void downloadRemoteArchive(final ArchiveInfo localInfo, final ArchiveInfo remoteInfo) {
    // -1 marks "unknown"; if availableSpace throws, the value stays negative and the download is
    // refused below.
    long localAvailableSize = -1;
    try {
      localAvailableSize = FileUtils.availableSpace(localFilePath);
    } catch (Exception exception) {
    /* Ignore */
    }
    // Requires free space of at least three times the archive size, in the units both values use:
    // a size of 100 needs 300 available, so 299 is refused (300 > 299) and 300 proceeds.
    if (localAvailableSize < 0 || remoteInfo.getArchiveSize() * 3 > localAvailableSize) {
      if (getView() != null) {
        getView().showNotifyDialog(
            getView().getActivity().getString(
                ResourceUtil.getStringId(getView().getActivity(), "cs_archive_download_failed")),
            getView().getActivity().getString(ResourceUtil.getStringId(getView().getActivity(),
                "cs_archive_download_failed_no_enough_space")),
            null, null);
      }
    } else {
      manager.downloadArchive(remoteInfo.getId(), manager.getLocalFilePath(),
          new CSCallback<Void>() {
            @Override
            public void onStart() {
              if (getView() != null) {
                getView().showDownloadingInfo();
              }
            }

            @Override
            public void onFinish() {
              if (getView() != null) {
                getView().hideDownloadingInfo();
              }
              updateLocalArchiveInfo();
            }

            @Override
            public void onSuccess(Void result) {
              // The new local info copies only size, time and description from the remote info,
              // which is enough to pass the checks in updateLocalArchiveInfo.
              ArchiveInfo info = new ArchiveInfo();
              info.setArchiveSize(remoteInfo.getArchiveSize());
              info.setArchiveTime(remoteInfo.getArchiveTime());
              info.setArchiveDesc(remoteInfo.getArchiveDesc());
              setLocalInfo(info);
              if (getView() != null) {
                getView().showNotifyDialog(
                    getView().getActivity().getString(ResourceUtil
                        .getStringId(getView().getActivity(), "cs_archive_download_finished")),
                    getView().getActivity().getString(ResourceUtil
                        .getStringId(getView().getActivity(), "cs_archive_download_finished_msg")),
                    null, null);
              }
            }

            @Override
            public void onError(Throwable exception) {
              handleError(exception);
              if (getView() != null) {
                // The retry dialog receives the same two infos, so a retry can repeat this exact
                // request.
                getView().showRetryDownloadDialog(localInfo, remoteInfo);
              }
            }

            @Override
            public void onFailure(String message, String errorCode) {
              handleErrorMessage(message, errorCode);
              if (getView() != null) {
                getView().showRetryDownloadDialog(localInfo, remoteInfo);
              }
            }
          });
      logEvent("ArchiveManagerPresenter", "download");
    }
  }

  public ArchiveInfo getLocalInfo() {
    return localInfo;
  }

  public ArchiveInfo getRemoteInfo() {
    return remoteInfo;
  }

  public void setLocalInfo(ArchiveInfo localInfo) {
    this.localInfo = localInfo;
  }

  public void setRemoteInfo(ArchiveInfo remoteInfo) {
    this.remoteInfo = remoteInfo;
  }

  @Override
  public void updateLocalArchiveInfo() {
    // Builds local info only when none is cached and the constructor supplied a usable description
    // and time; the path must be a plain file or a non-empty directory.
    if (localInfo == null && !TextUtils.isEmpty(localArchiveDesc) && localArchiveTime > 0) {
      File file = new File(localFilePath);
      if ((file.isDirectory() && !FileUtils.isDirEmpty(localFilePath)) || file.isFile()) {
        localInfo = new ArchiveInfo();
        localInfo.setArchiveDesc(localArchiveDesc);
        localInfo.setArchiveTime(localArchiveTime);
      }
    }
    // Applies whether localInfo was built just above, set by a download or set through
    // setLocalInfo; the size is fetched before the info is shown.
    if (localInfo != null && !TextUtils.isEmpty(localInfo.getArchiveDesc())
        && localInfo.getArchiveTime() > 0) {
      manager.getLocalArchiveSize(new CSCallback<Long>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(Long result) {
          if (getView() != null) {
            // The size is stored only while a view is attached; otherwise the result is dropped
            // and the info is not updated.
            localInfo.setArchiveSize(result);
            getView().showLocalArchiveInfo(localInfo);
          }
        }

        @Override
        public void onError(Throwable exception) {
        }

        @Override
        public void onFailure(String message, String errorCode) {
        }
      });
    } else if (getView() != null) {
      // Hides the local panel when there is no local info with a description and a positive time.
      getView().hideLocalArchiveInfo();
    }
    logEvent("ArchiveManagerPresenter", "updateLocal");
  }

  @Override
  public void updateRemoteArchiveInfo() {
    manager.fetchRemoteArchiveInfo(new CSCallback<ArchiveInfo>() {
      @Override
      public void onStart() {
        if (getView() != null) {
          getView().showLoadingDialog();
        }
      }

      @Override
      public void onFinish() {
        if (getView() != null) {
          getView().hideLoadingDialog();
        }
      }

      @Override
      public void onSuccess(ArchiveInfo info) {
        // A null result means the cloud holds no archive; the remoteInfo field keeps its previous
        // value in that case.
        if (info != null) {
          remoteInfo = info;
          if (getView() != null) {
            getView().showRemoteArchiveInfo(remoteInfo);
          }
        } else {
          if (getView() != null) {
            getView().hideRemoteArchiveInfo();
          }
        }
      }

      @Override
      public void onError(Throwable exception) {
        if (getView() != null) {
          // Errors and server failures both offer a fetch retry without showing a message.
          getView().showRetryFetchDialog();
        }
      }

      @Override
      public void onFailure(String message, String errorCode) {
        if (getView() != null) {
          getView().showRetryFetchDialog();
        }
      }
    });
    logEvent("ArchiveManagerPresenter", "updateRemote");
  }

  @Override
  public void uploadLocalArchive(final ArchiveInfo localInfo, final ArchiveInfo remoteInfo) {
    // Only the local info's description and time are sent; remoteInfo is used solely to rebuild
    // the retry dialog.
    manager.uploadArchive(manager.getLocalFilePath(), localInfo.getArchiveDesc(),
        localInfo.getArchiveTime(), new CSCallback<Void>() {
          @Override
          public void onStart() {
            if (getView() != null) {
              getView().showUploadingInfo();
            }
          }

          @Override
          public void onFinish() {
            if (getView() != null) {
              getView().hideUploadingInfo();
            }
            // Refreshes remote info after every outcome so the view reflects what the server now
            // holds.
            updateRemoteArchiveInfo();
          }

          @Override
          public void onSuccess(Void result) {
            if (getView() != null) {
              getView().showNotifyDialog(
                  getView().getActivity().getString(ResourceUtil
                      .getStringId(getView().getActivity(), "cs_archive_upload_finished")),
                  getView().getActivity().getString(ResourceUtil
                      .getStringId(getView().getActivity(), "cs_archive_upload_finished_msg")),
                  null, null);
            }
          }

          @Override
          public void onError(Throwable exception) {
            // Exceptions are logged rather than shown as a toast, then a retry is offered.
            handleError(exception);
            if (getView() != null) {
              getView().showRetryUploadDialog(localInfo, remoteInfo);
            }
          }

          @Override
          public void onFailure(String message, String errorCode) {
            if (getView() != null) {
              // 4201: not enough cloud storage space
              if ("4201".equals(errorCode)) {
                getView().showNotifyDialog(
                    getView().getActivity().getString(ResourceUtil
                        .getStringId(getView().getActivity(), "cs_archive_upload_failed")),
                    getView().getActivity().getString(ResourceUtil
                        .getStringId(getView().getActivity(),
                            "cs_archive_upload_failed_no_enough_space")),
                    null, null);
              } else {
                // Any other failure code shows the message as a toast and offers a retry, whereas
                // code 4201 above ends with a notify dialog and no retry.
                handleErrorMessage(message, errorCode);
                getView().showRetryUploadDialog(localInfo, remoteInfo);
              }
            }
          }
        });
    logEvent("ArchiveManagerPresenter", "upload");
  }
}
