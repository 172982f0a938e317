/*
 * Talks to a remote save-archive service for one player and reports every outcome both to an
 * optional caller callback and to Track as a custom event. init, register, fetchRemoteArchiveInfo
 * and deleteArchive each build an HTTP request from the static CSConfig fields at call time, parse
 * the JSON reply into CSRespBase and treat code "0000" as success. uploadArchive and
 * downloadArchive hand a task to RealTimeThreadPool and re-post every task event through the HTTP
 * client's delivery. init and any switchLines callback can replace CSConfig hosts, so later
 * requests use the new list, and CSConfig must be filled before any call.
 */
package com.gs.cloudstorage.archive;

import com.base.commonlib.logger.Logger;
import com.base.commonlib.utils.RealTimeThreadPool;
import com.base.trackingdata.Track;
import com.gs.base.utils.FileUtils;
import com.gs.cloudstorage.CSConfig;
import com.gs.cloudstorage.model.ArchiveConfig;
import com.gs.cloudstorage.model.ArchiveInfo;
import com.gs.cloudstorage.model.CSCallback;
import com.gs.cloudstorage.model.CSRespBase;
import com.gs.cloudstorage.model.request.ArchiveConfigRequest;
import com.gs.cloudstorage.model.request.ArchiveDeleteRequest;
import com.gs.cloudstorage.model.request.ArchiveListRequest;
import com.gs.cloudstorage.model.request.ArchiveRegisterRequest;
import com.gs.cloudstorage.model.task.ArchiveDownloadTask;
import com.gs.cloudstorage.model.task.ArchiveUploadTask;
import com.http.lib.HttpClientUtils;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;
import com.http.lib.model.SwitchState;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * Singleton holder of the archive operations; apart from the instance it keeps only the directory
 * path used by getLocalArchiveSize, and every request parameter comes from CSConfig.
 */
public class ArchiveManager implements IArchiveManager {

  /**
   * volatile so the double-checked lazy creation in getInstance publishes a fully constructed
   * object to other threads.
   */
  private static volatile ArchiveManager instance;

  /**
   * Directory measured by getLocalArchiveSize; null until setLocalFilePath runs. The upload and
   * download methods take their own parameter of the same name, which shadows this field and is
   * what they use.
   */
  private String localFilePath;

  /**
   * Double-checked locking: the unlocked null test avoids synchronizing once the instance exists,
   * and the second test inside the lock stops two racing threads from each creating one.
   */
  public static ArchiveManager getInstance() {
    if (instance == null) {
      synchronized (ArchiveManager.class) {
        if (instance == null) {
          instance = new ArchiveManager();
        }
      }
    }
    return instance;
  }

  @Override
  public void init(final CSCallback<Void> callback) {
    // hosts and gameId are read now, so a host list changed by this same reply only affects later
    // requests.
    new ArchiveConfigRequest(CSConfig.hosts, CSConfig.gameId).execute(new StringCallback() {

      @Override
      public void onError(Request request, HttpException e) {
        if (callback != null) {
          callback.onError(e);
        }
        // Every outcome logs a Track custom event named after the method and callback stage, with
        // code and msg props added on failures.
        Track.getInstance().reportCustomEvent(true, "gs-cloud-storage", "init_onError",
            "ArchiveManager", "1", null);
      }

      @Override
      public void onFinish() {
        if (callback != null) {
          callback.onFinish();
        }
        Track.getInstance().reportCustomEvent(true, "gs-cloud-storage", "init_onFinish",
            "ArchiveManager", "1", null);
      }

      @Override
      public void onStart() {
        if (callback != null) {
          callback.onStart();
        }
        Track.getInstance().reportCustomEvent(true, "gs-cloud-storage", "init_onStart",
            "ArchiveManager", "1", null);
      }

      // A malformed body becomes onError plus an init_onError event and stops here; a body that
      // Gson maps to null, such as an empty string, becomes onError with "network error" and no
      // tracking event.
      @Override
      public void onSuccess(Request request, String json) {
        CSRespBase<JsonObject> response;
        try {
          // The anonymous TypeToken subclass keeps the generic type, so Gson builds CSRespBase
          // with data left as a JsonObject that is read by hand below.
          response = new Gson().fromJson(json, new TypeToken<CSRespBase<JsonObject>>() {
          }.getType());
        } catch (Exception e) {
          if (callback != null) {
            callback.onError(HttpException.handleException(e));
          }
          Track.getInstance().reportCustomEvent(true, "gs-cloud-storage", "init_onError",
              "ArchiveManager", "1", null);
          return;
        }
        if (response == null) {
          if (callback != null) {
            callback.onError(new IllegalStateException("network error"));
          }
        } else {
          // Success needs both code "0000" and a data object; a "0000" reply with null data is
          // reported through onFailure with its message and code.
          if ("0000".equals(response.getCode())
              && response.getData() != null) {
            // getAsJsonArray gives null when the member is absent, which the next check treats
            // like an empty list.
            JsonArray items = response.getData().getAsJsonArray("configItems");
            if (items != null && !items.isEmpty()) {
              List<ArchiveConfig> configs = new Gson().fromJson(items, new TypeToken<List<ArchiveConfig>>() {
              }.getType());
              // Items are applied in order, so with duplicate keys the last one wins. "domain"
              // replaces the whole host list; "ping" takes only the first value, e.g. values
              // ["a","b"] set probePath to "a", and an empty value list leaves probePath
              // unchanged. Other keys are ignored.
              for (ArchiveConfig config : configs) {
                if ("domain".equals(config.getKey())) {
                  CSConfig.resetHosts(config.getValues());
                } else if ("ping".equals(config.getKey()) && !config.getValues().isEmpty()) {
                  CSConfig.probePath = config.getValues().get(0);
                }
              }
            }
            // Success is reported even when no config items came back, leaving CSConfig as it was.
            if (callback != null) {
              callback.onSuccess(null);
            }
            Track.getInstance().reportCustomEvent(true, "gs-cloud-storage", "init_onSuccess",
                "ArchiveManager", "1", null);
          } else {
            if (callback != null) {
              callback.onFailure(response.getMsg(), response.getCode());
            }
            Map<String, String> props = new HashMap<>();
            props.put("code", response.getCode());
            props.put("msg", response.getMsg());
            Track.getInstance().reportCustomEvent(true, "gs-cloud-storage", "init_onFailure",
                "ArchiveManager", "1", props);
          }
        }
      }

      // Called by the HTTP layer with its host list; only the SWITCHED state copies that list into
      // CSConfig, so later requests start from it.
      @Override
      public void switchLines(List<String> hosts, SwitchState state) {
        if (state == SwitchState.SWITCHED) {
          CSConfig.resetHosts(hosts);
        }
      }
    });
  }

  @Override
  public void register(final CSCallback<Void> callback) {
    // uid, accessToken, channelId and ext are copied from CSConfig into the request here, so they
    // must be set before this call.
    ArchiveRegisterRequest request = new ArchiveRegisterRequest(CSConfig.hosts, CSConfig.gameId,
        CSConfig.uid, CSConfig.accessToken, CSConfig.channelId, CSConfig.ext);
    request.execute(new StringCallback() {

      @Override
      public void onError(Request request, HttpException e) {
        if (callback != null) {
          callback.onError(e);
        }
        Track.getInstance().reportCustomEvent(true, "gs-cloud-storage", "register_onError",
            "ArchiveManager", "1", null);
      }

      @Override
      public void onFinish() {
        if (callback != null) {
          callback.onFinish();
        }
        Track.getInstance().reportCustomEvent(true, "gs-cloud-storage", "register_onFinish",
            "ArchiveManager", "1", null);
      }

      @Override
      public void onStart() {
        if (callback != null) {
          callback.onStart();
        }
        Logger.d("ArchiveManager register onStart");
        Track.getInstance().reportCustomEvent(true, "gs-cloud-storage", "register_onStart",
            "ArchiveManager", "1", null);
      }

      @Override
      public void onSuccess(Request request, String json) {
        CSRespBase<Void> response;
        try {
          response = new Gson().fromJson(json, new TypeToken<CSRespBase<Void>>() {
          }.getType());
        } catch (Exception e) {
          if (callback != null) {
            callback.onError(HttpException.handleException(e));
          }
          Track.getInstance().reportCustomEvent(true, "gs-cloud-storage", "register_onError",
              "ArchiveManager", "1", null);
          return;
        }
        if (response == null) {
          if (callback != null) {
            callback.onError(new IllegalStateException("network error"));
          }
        } else {
          // Fall-through from "0000" into "4103" makes both codes take the success branch, so
          // registering an already registered player still reports onSuccess; every other code is
          // an onFailure with its message and code tracked.
          switch (response.getCode()) {
            case "0000":
              // 注册成功
            case "4103":
              //  已经注册过了
              if (callback != null) {
                callback.onSuccess(null);
              }
              Track.getInstance().reportCustomEvent(true, "gs-cloud-storage", "register_onSuccess",
                  "ArchiveManager", "1", null);
              break;
            default:
              if (callback != null) {
                callback.onFailure(response.getMsg(), response.getCode());
              }
              Map<String, String> props = new HashMap<>();
              props.put("code", response.getCode());
              props.put("msg", response.getMsg());
              Track.getInstance().reportCustomEvent(true, "gs-cloud-storage", "register_onFailure",
                  "ArchiveManager", "1", props);
              break;
          }

        }
      }

      @Override
      public void switchLines(List<String> hosts, SwitchState state) {
        if (state == SwitchState.SWITCHED) {
          CSConfig.resetHosts(hosts);
        }
      }
    });
  }

  @Override
  public void fetchRemoteArchiveInfo(final CSCallback<ArchiveInfo> callback) {
    // Same credentials as register, plus CSConfig.gameVersion.
    ArchiveListRequest request = new ArchiveListRequest(CSConfig.hosts, CSConfig.gameId,
        CSConfig.uid, CSConfig.accessToken, CSConfig.channelId, CSConfig.ext,
        CSConfig.gameVersion);
    request.execute(new StringCallback() {

      @Override
      public void onError(Request request, HttpException e) {
        if (callback != null) {
          callback.onError(e);
        }
        Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
            "fetchRemoteArchiveInfo_onError", "ArchiveManager",
            "1", null);
      }

      @Override
      public void onFinish() {
        if (callback != null) {
          callback.onFinish();
        }
        Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
            "fetchRemoteArchiveInfo_onFinish", "ArchiveManager",
            "1", null);
      }

      @Override
      public void onStart() {
        if (callback != null) {
          callback.onStart();
        }
        Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
            "fetchRemoteArchiveInfo_onStart", "ArchiveManager", "1",
            null);
      }

      @Override
      public void onSuccess(Request request, String json) {
        CSRespBase<JsonObject> response;
        try {
          response = new Gson().fromJson(json, new TypeToken<CSRespBase<JsonObject>>() {
          }.getType());
        } catch (Exception e) {
          if (callback != null) {
            callback.onError(HttpException.handleException(e));
          }
          Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
              "fetchRemoteArchiveInfo_onError", "ArchiveManager",
              "1", null);
          return;
        }
        if (response == null) {
          if (callback != null) {
            callback.onError(new IllegalStateException("network error"));
          }
        } else {
          // Same success rule as init: code "0000" with a data object.
          if ("0000".equals(response.getCode())
              && response.getData() != null) {
            // Only the first entry of "files" is delivered; e.g. two entries give the caller just
            // the first one. An absent or empty array yields onSuccess(null), so the caller
            // receives a success without any ArchiveInfo.
            JsonArray archives = response.getData().getAsJsonArray("files");
            if (archives != null && !archives.isEmpty()) {
              ArchiveInfo archiveInfo = new Gson().fromJson(archives.get(0), ArchiveInfo.class);
              if (callback != null) {
                callback.onSuccess(archiveInfo);
              }
            } else {
              if (callback != null) {
                callback.onSuccess(null);
              }
            }
            // The success event is tracked for both the found and the null result.
            Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                "fetchRemoteArchiveInfo_onSuccess", "ArchiveManager",
                "1", null);
          } else {
            if (callback != null) {
              callback.onFailure(response.getMsg(), response.getCode());
            }
            Map<String, String> props = new HashMap<>();
            props.put("code", response.getCode());
            props.put("msg", response.getMsg());
            Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                "fetchRemoteArchiveInfo_onFailure", "ArchiveManager",
                "1", props);
          }
        }
      }

      @Override
      public void switchLines(List<String> hosts, SwitchState state) {
        if (state == SwitchState.SWITCHED) {
          CSConfig.resetHosts(hosts);
        }
      }
    });
  }

  /**
   * Runs the upload off the calling thread: the task gets credentials and game version copied from
   * CSConfig now, plus the caller's file path, description and device time.
   */
  @Override
  public void uploadArchive(String localFilePath, String descString, long deviceTime,
      final CSCallback<Void> callback) {
    RealTimeThreadPool threadPool = RealTimeThreadPool.getInstance();
    ArchiveUploadTask uploadTask =
        new ArchiveUploadTask(CSConfig.gameId, CSConfig.uid, CSConfig.accessToken,
            CSConfig.channelId, CSConfig.ext, descString, deviceTime,
            CSConfig.gameVersion, localFilePath, new CSCallback<CSRespBase<Void>>() {

          // The task calls these methods from the pool thread, so each one posts a Runnable to the
          // HTTP client's delivery and invokes the caller's callback and tracking there instead of
          // on the worker thread.
          @Override
          public void onError(final Throwable t) {
            HttpClientUtils.getInstance().getDelivery().post(new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onError(t);
                }
                Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                    "uploadArchive_onError", "ArchiveManager", "1",
                    null);
              }
            });
          }

          @Override
          public void onFailure(final String msg, final String code) {
            HttpClientUtils.getInstance().getDelivery().post(new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onFailure(msg, code);
                }
                Map<String, String> props = new HashMap<>();
                props.put("code", code);
                props.put("msg", msg);
                Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                    "uploadArchive_onFailure", "ArchiveManager", "1",
                    props);
              }
            });
          }

          @Override
          public void onFinish() {
            HttpClientUtils.getInstance().getDelivery().post(new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onFinish();
                }
                Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                    "uploadArchive_onFinish", "ArchiveManager", "1",
                    null);
              }
            });
          }

          @Override
          public void onStart() {
            HttpClientUtils.getInstance().getDelivery().post(new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onStart();
                }
                Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                    "uploadArchive_onStart", "ArchiveManager", "1",
                    null);
              }
            });
          }

          // The task passes the raw service response; only code "0000" becomes onSuccess, and any
          // other code is turned into onFailure with the reply's message and code, so callers
          // never see a non-"0000" success.
          @Override
          public void onSuccess(final CSRespBase<Void> data) {
            if ("0000".equals(data.getCode())) {
              HttpClientUtils.getInstance().getDelivery().post(new Runnable() {
                @Override
                public void run() {
                  if (callback != null) {
                    callback.onSuccess(null);
                  }
                  Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                      "uploadArchive_onSuccess", "ArchiveManager",
                      "1", null);
                }
              });
            } else {
              HttpClientUtils.getInstance().getDelivery().post(new Runnable() {
                @Override
                public void run() {
                  if (callback != null) {
                    callback.onFailure(data.getMsg(), data.getCode());
                  }
                  Map<String, String> props = new HashMap<>();
                  props.put("code", data.getCode());
                  props.put("msg", data.getMsg());
                  Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                      "uploadArchive_onFailure", "ArchiveManager",
                      "1", props);
                }
              });
            }
          }
        });
    // Returns right after queuing; all results arrive later through the posted callbacks.
    threadPool.execute(uploadTask);
  }

  /**
   * Same threading scheme as uploadArchive; archiveInfoId and localFilePath are handed to the task
   * along with the CSConfig credentials and game version.
   */
  @Override
  public void downloadArchive(String archiveInfoId, String localFilePath,
      final CSCallback<Void> callback) {
    RealTimeThreadPool threadPool = RealTimeThreadPool.getInstance();
    ArchiveDownloadTask downloadTask =
        new ArchiveDownloadTask(CSConfig.gameId, CSConfig.uid, CSConfig.accessToken,
            CSConfig.channelId, CSConfig.ext, archiveInfoId, CSConfig.gameVersion,
            localFilePath, new CSCallback<Void>() {

          @Override
          public void onError(final Throwable e) {
            HttpClientUtils.getInstance().getDelivery().post(new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onError(e);
                }
                Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                    "downloadArchive_onError", "ArchiveManager", "1",
                    null);
              }
            });
          }

          @Override
          public void onFailure(final String msg, final String code) {
            HttpClientUtils.getInstance().getDelivery().post(new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onFailure(msg, code);
                }
                Map<String, String> props = new HashMap<>();
                props.put("code", code);
                props.put("msg", msg);
                Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                    "downloadArchive_onFailure", "ArchiveManager",
                    "1", props);
              }
            });
          }

          @Override
          public void onFinish() {
            HttpClientUtils.getInstance().getDelivery().post(new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onFinish();
                }
                Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                    "downloadArchive_onFinish", "ArchiveManager",
                    "1", null);
              }
            });
          }

          @Override
          public void onStart() {
            HttpClientUtils.getInstance().getDelivery().post(new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onStart();
                }
                Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                    "downloadArchive_onStart", "ArchiveManager",
                    "1", null);
              }
            });
          }

          // Unlike upload there is no code check here: the task itself chooses between onSuccess
          // and onFailure, and success always reaches the caller with null.
          @Override
          public void onSuccess(Void data) {
            HttpClientUtils.getInstance().getDelivery().post(new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onSuccess(null);
                }
                Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                    "downloadArchive_onSuccess", "ArchiveManager",
                    "1", null);
              }
            });
          }
        });
    threadPool.execute(downloadTask);
  }

  @Override
  public void deleteArchive(String archiveInfoId, final CSCallback<Void> callback) {
    // Every delete sends the fixed file name "archive.zip" together with the archive id and the
    // CSConfig credentials.
    ArchiveDeleteRequest request = new ArchiveDeleteRequest(CSConfig.hosts, CSConfig.gameId,
        CSConfig.uid, CSConfig.accessToken, CSConfig.channelId, CSConfig.ext, archiveInfoId,
        "archive.zip", CSConfig.gameVersion);
    request.execute(new StringCallback() {

      @Override
      public void onError(Request request, HttpException e) {
        if (callback != null) {
          callback.onError(e);
        }
        Track.getInstance()
            .reportCustomEvent(true, "gs-cloud-storage", "deleteArchive_onError",
                "ArchiveManager", "1", null);
      }

      @Override
      public void onFinish() {
        if (callback != null) {
          callback.onFinish();
        }
        Track.getInstance()
            .reportCustomEvent(true, "gs-cloud-storage", "deleteArchive_onFinish",
                "ArchiveManager", "1", null);
      }

      @Override
      public void onStart() {
        if (callback != null) {
          callback.onStart();
        }
        Track.getInstance()
            .reportCustomEvent(true, "gs-cloud-storage", "deleteArchive_onStart",
                "ArchiveManager", "1", null);
      }

      @Override
      public void onSuccess(Request request, String json) {
        CSRespBase<Void> response;
        try {
          response = new Gson().fromJson(json, new TypeToken<CSRespBase<Void>>() {
          }.getType());
        } catch (Exception e) {
          if (callback != null) {
            callback.onError(HttpException.handleException(e));
          }
          Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
              "deleteArchive_onError", "ArchiveManager", "1", null);
          return;
        }
        if (response == null) {
          if (callback != null) {
            callback.onError(new IllegalStateException("network error"));
          }
        } else {
          // Only code "0000" counts as success; unlike init and the listing, the reply's data is
          // not required.
          if ("0000".equals(response.getCode())) {
            if (callback != null) {
              callback.onSuccess(null);
            }
            Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                "deleteArchive_onSuccess", "ArchiveManager", "1",
                null);
          } else {
            if (callback != null) {
              callback.onFailure(response.getMsg(), response.getCode());
            }
            Map<String, String> props = new HashMap<>();
            props.put("code", response.getCode());
            props.put("msg", response.getMsg());
            Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                "deleteArchive_onFailure", "ArchiveManager", "1",
                props);
          }
        }
      }

      @Override
      public void switchLines(List<String> hosts, SwitchState state) {
        if (state == SwitchState.SWITCHED) {
          CSConfig.resetHosts(hosts);
        }
      }
    });
  }

  /**
   * Not part of IArchiveManager. Measures localFilePath on the pool thread and posts every
   * callback through the delivery in this order: onStart, then onSuccess with the size and
   * onFinish, or onError and onFinish if measuring throws.
   */
  public void getLocalArchiveSize(final CSCallback<Long> callback) {
    RealTimeThreadPool.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        try {
          // onStart is posted before the walk begins, so the caller gets it ahead of the possibly
          // slow size computation.
          HttpClientUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
              if (callback != null) {
                callback.onStart();
              }
            }
          });
          // Integer.MAX_VALUE as depth leaves nesting effectively unlimited. If setLocalFilePath
          // was never called, new File(null) throws NullPointerException, which the catch below
          // reports through onError.
          final long size = FileUtils.dirSizeInDepth(new File(localFilePath), Integer.MAX_VALUE);
          HttpClientUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
              if (callback != null) {
                callback.onSuccess(size);
              }
              if (callback != null) {
                callback.onFinish();
              }
              Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                  "getLocalArchiveSize_onSuccess", "ArchiveManager",
                  "1", null);
            }
          });
        } catch (final Exception e) {
          HttpClientUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
              if (callback != null) {
                callback.onError(e);
              }
              if (callback != null) {
                callback.onFinish();
              }
              Track.getInstance().reportCustomEvent(true, "gs-cloud-storage",
                  "getLocalArchiveSize_onError", "ArchiveManager",
                  "1", null);
            }
          });
        }
      }
    });
  }

  /**
   * Must be called before getLocalArchiveSize; the field is read when the pool task runs, not when
   * the size request is made.
   */
  public void setLocalFilePath(String localFilePath) {
    this.localFilePath = localFilePath;
  }

  public String getLocalFilePath() {
    return localFilePath;
  }
}
