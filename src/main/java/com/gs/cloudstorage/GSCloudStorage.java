/*
 * A single instance links the SDK to ArchiveManager. init fixes the game and the hosts, register
 * and resetRegisterInfo set the account in CSConfig, and every archive call hands ArchiveManager a
 * CSCallback made by adapt, which turns the typed result into a Bundle. The registered flag goes
 * false on every account change and true only after a register call succeeds. open needs init to
 * have run, because it starts the screen from the stored activity.
 */
package com.gs.cloudstorage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gs.base.mvp.ICallback;
import com.gs.cloudstorage.archive.ArchiveManager;
import com.gs.cloudstorage.archive.ArchiveManagerActivity;
import com.gs.cloudstorage.model.ArchiveInfo;
import com.gs.cloudstorage.model.CSCallback;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The storage client of the process: fills CSConfig and turns each call into an ArchiveManager
 * call. A failure reaches ICallback.onFailure with the server's message and code, an exception
 * with its message and no code; onComplete follows when the call ends.
 */
public class GSCloudStorage {
  private static final GSCloudStorage INSTANCE = new GSCloudStorage();

  private Activity activity;
  /**
   * Volatile because the success callback sets it, which may run on a different thread from the
   * one that reads it.
   */
  private volatile boolean registered;

  public static GSCloudStorage getInstance() {
    return INSTANCE;
  }

  public void init(Activity activity, String appName, String appId, String appKey,
      List<String> domainList) {
    this.activity = activity;
    CSConfig.gameId = appId;
    // Hosts come from the caller's list in the order given, and the first one is used for uploads
    // and downloads.
    CSConfig.resetHosts(domainList);
    // If the version cannot be read, the exception is ignored and gameVersion keeps its earlier
    // value, which is null if it was never set.
    try {
      CSConfig.gameVersion = activity.getPackageManager()
          .getPackageInfo(activity.getPackageName(), 0).versionName;
    } catch (Exception ignore) {
    }
    ArchiveManager.getInstance().init(null);
  }

  public boolean isRegistered() {
    return registered;
  }

  public void register(String uid, String token, Map<String, String> extend,
      final ICallback<Bundle> callback) {
    // The account is changed first, so the register request carries it and the flag stays false
    // until the server accepts it.
    resetRegisterInfo(uid, token, extend);
    ArchiveManager.getInstance().register(adapt(callback, (Void result) -> {
      // Only the success path sets the flag, so a failed or failing register leaves it false.
      registered = true;
      return new Bundle();
    }));
  }

  /**
   * Succeeds with the archive's id, archiveSize, archiveTime and archiveDesc, or with an empty
   * Bundle when there is no cloud archive.
   */
  public void fetchCloudInfo(ICallback<Bundle> callback) {
    ArchiveManager.getInstance().fetchRemoteArchiveInfo(adapt(callback, (ArchiveInfo info) -> {
      Bundle bundle = new Bundle();
      // A null info means no cloud archive, and the caller gets an empty Bundle rather than a
      // failure.
      if (info != null) {
        bundle.putString("id", info.getId());
        bundle.putLong("archiveSize", info.getArchiveSize());
        bundle.putLong("archiveTime", info.getArchiveTime());
        bundle.putString("archiveDesc", info.getArchiveDesc());
      }
      return bundle;
    }));
  }

  public void upload(String localFilePath, String localArchiveDesc, long localArchiveTime,
      ICallback<Bundle> callback) {
    ArchiveManager.getInstance().uploadArchive(localFilePath, localArchiveDesc, localArchiveTime,
        adapt(callback, (Void result) -> new Bundle()));
  }

  public void download(String archiveId, String localFilePath, ICallback<Bundle> callback) {
    ArchiveManager.getInstance().downloadArchive(archiveId, localFilePath,
        adapt(callback, (Void result) -> new Bundle()));
  }

  public void delete(String archiveId, ICallback<Bundle> callback) {
    ArchiveManager.getInstance().deleteArchive(archiveId,
        adapt(callback, (Void result) -> new Bundle()));
  }

  /**
   * A new account: the next archive call registers it and runs as it.
   */
  public void resetRegisterInfo(String uid, String token, Map<String, String> extend) {
    // The flag is cleared before the new values are stored, so the old registration never counts
    // for the new account.
    registered = false;
    CSConfig.uid = uid;
    CSConfig.accessToken = token;
    CSConfig.ext = extend;
  }

  public void open(String localFilePath, String localArchiveDesc, long localArchiveTime) {
    // The screen starts from the activity given to init, and gets the three values as Intent
    // extras.
    Intent intent = new Intent(activity, ArchiveManagerActivity.class);
    intent.putExtra("localFilePath", localFilePath);
    intent.putExtra("localArchiveDesc", localArchiveDesc);
    intent.putExtra("localArchiveTime", localArchiveTime);
    activity.startActivity(intent);
  }

  /**
   * Bridges CSCallback to ICallback: onStart is dropped, onFinish becomes onComplete, and toBundle
   * shapes the success data.
   */
  private static <T> CSCallback<T> adapt(final ICallback<Bundle> callback,
      final Function<T, Bundle> toBundle) {
    return new CSCallback<T>() {
      @Override
      public void onStart() {
      }

      @Override
      public void onFinish() {
        callback.onComplete();
      }

      @Override
      public void onSuccess(T result) {
        callback.onSuccess(toBundle.apply(result));
      }

      @Override
      public void onError(Throwable exception) {
        // A null code is how the caller tells a thrown exception from a failure the server
        // reported.
        callback.onFailure(exception.getMessage(), null);
      }

      @Override
      public void onFailure(String message, String errorCode) {
        callback.onFailure(message, errorCode);
      }
    };
  }
}
