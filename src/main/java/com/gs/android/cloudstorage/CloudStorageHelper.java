/*
 * Wraps the GSCloudStorage singleton so that each archive operation first passes a login and
 * registration check. Fetch, delete, download, upload and the archive manager each hand
 * checkArchiveInit a wrapper listener. Only when that check succeeds do they run the matching
 * internal method, which calls GSCloudStorage and turns its string error code into a
 * GSGameSdkError. Registration state is read from GSCloudStorage and shared by all these calls: a
 * check registers with the current user's uid and access key only while the singleton reports it
 * is not registered. init and resetRegisterInfo forward to the singleton without any check.
 */
package com.gs.android.cloudstorage;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.gs.android.base.common.GSGameSdkCallbackListener;
import com.gs.android.base.common.GSGameSdkError;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.base.mvp.ICallback;
import com.gs.cloudstorage.GSCloudStorage;

import java.util.List;
import java.util.Map;

public class CloudStorageHelper {
    private static final String TAG = "CloudStorageHelper";

    /**
     * 初始化
     *
     * @param appName
     * @param appId
     * @param appKey
     */
    public static void init(Activity activity, String appName, String appId, String appKey, List<String> domainList) {
        // Forwards every argument unchanged to the singleton; nothing here validates or stores
        // them.
        GSCloudStorage.getInstance().init(activity, appName, appId, appKey, domainList);
    }

    /**
     * Gate used before each archive call. When the user cannot use the service, it calls
     * callback.onFailed with code -11001 and a localized message. Otherwise it calls onSuccess
     * once registration is settled. It never calls onError itself.
     */
    protected static void checkArchiveInit(final Activity activity, final GSGameSdkCallbackListener callback) {
        Log.i(TAG, "cAI");
        String uid = null;
        String token = null;
        User curUserInfo = UserModel.getInstance().getUser();
        // With no current user this block is skipped, so uid and token stay null and the empty
        // check below fails with the network or login message.
        if (curUserInfo != null) {
            // Login type 3 is turned away with its own message, before the uid or access key is
            // even read.
            boolean isTourist = curUserInfo.getLoginType() == 3;
            if (isTourist) {
                String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_cloud_storage_tourists_prohibited_using_service"));
                GSGameSdkError error =
                        new GSGameSdkError(-11001,
                                message);
                callback.onFailed(error);
                return;
            }
            uid = curUserInfo.getUid();
            token = curUserInfo.getAccessKey();
        }
        // TextUtils.isEmpty treats null and an empty string alike, so a missing user, uid or
        // access key all end here.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            String message = activity.getString(ResourceUtil.getStringId(activity, "gs_string_cloud_storage_check_network_or_try_log_in_again"));
            GSGameSdkError error =
                    new GSGameSdkError(-11001,
                            message);
            callback.onFailed(error);
            return;
        }

        // Once GSCloudStorage reports it is registered, the check succeeds at once and the uid and
        // token read above go unused.
        if (!GSCloudStorage.getInstance().isRegistered()) {
            // extend is passed as null. On success the caller gets a fresh empty Bundle, not the
            // register response.
            GSCloudStorage.getInstance().register(uid, token, null, new ICallback<Bundle>() {
                @Override
                public void onSuccess(Bundle response) {
                    //初始化成功
                    callback.onSuccess(new Bundle());
                }

                @Override
                public void onFailure(String msg, String errCode) {
                    // errCode becomes the error code when it parses as an int; parseInt throws on
                    // null or non-numeric text, which keeps -11001. For example, "403" gives 403
                    // and "E12" gives -11001.
                    int code = -11001;
                    try {
                        code = Integer.parseInt(errCode);
                    } catch (Exception ignore) {
                    }
                    GSGameSdkError error = new GSGameSdkError(code,
                            msg);
                    callback.onFailed(error);
                }

                // onComplete is left empty, so results reach the caller only through onSuccess and
                // onFailure.
                @Override
                public void onComplete() {
                }
            });
        } else {
            callback.onSuccess(new Bundle());
        }
    }

    /**
     * 获取云端存档信息.
     */
    public static void fetchArchiveInfo(final Activity activity, final GSGameSdkCallbackListener callback) {
        Log.i(TAG, "fAI");
        checkArchiveInit(activity, new GSGameSdkCallbackListener() {
            @Override
            public void onSuccess(Bundle data) {
                // Runs only after the gate succeeds. The gate's empty Bundle is dropped, and
                // callback later receives the fetch response instead.
                internalFetchArchiveInfo(callback);
            }

            @Override
            public void onError(GSGameSdkError error) {
                callback.onError(error);
            }

            @Override
            public void onFailed(GSGameSdkError error) {
                callback.onFailed(error);
            }
        });

    }

    /**
     * Skips the login and registration check, relying on a caller such as fetchArchiveInfo to have
     * run it. The response Bundle passes through unchanged.
     */
    protected static void internalFetchArchiveInfo(final GSGameSdkCallbackListener callback) {
        Log.i(TAG, "iFAI");
        GSCloudStorage.getInstance().fetchCloudInfo(new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(String msg, String errCode) {

                // Same fallback as in registration: an unparseable errCode keeps -11001, while msg
                // is kept as given.
                int code = -11001;
                try {
                    code = Integer.parseInt(errCode);
                } catch (Exception ignore) {
                }
                GSGameSdkError error = new GSGameSdkError(code,
                        msg);
                callback.onFailed(error);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 删除云端存档
     */
    public static void deleteArchive(final Activity activity, final String archiveId, final GSGameSdkCallbackListener callback) {
        // archiveId is captured and used only after the gate succeeds; it is not checked for null
        // or empty here.
        Log.i(TAG, "delA");
        checkArchiveInit(activity, new GSGameSdkCallbackListener() {
            @Override
            public void onSuccess(Bundle data) {
                internalDeleteArchiveInfo(archiveId, callback);
            }

            @Override
            public void onError(GSGameSdkError error) {
                callback.onError(error);
            }

            @Override
            public void onFailed(GSGameSdkError error) {
                callback.onFailed(error);
            }
        });
    }

    protected static void internalDeleteArchiveInfo(String archiveId, final GSGameSdkCallbackListener listener) {
        Log.i(TAG, "iDelAI");
        // Hands archiveId straight to GSCloudStorage.delete and forwards its Bundle or parsed
        // error to listener.
        GSCloudStorage.getInstance().delete(archiveId, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(String msg, String errCode) {
                int code = -11001;
                try {
                    code = Integer.parseInt(errCode);
                } catch (Exception ignore) {
                }
                GSGameSdkError error = new GSGameSdkError(code,
                        msg);
                listener.onFailed(error);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 下载云端存档.
     */
    public static void downloadArchive(final Activity activity, final String archiveId, final String localFilePath, final GSGameSdkCallbackListener callback) {
        Log.i(TAG, "dA");
        checkArchiveInit(activity, new GSGameSdkCallbackListener() {
            @Override
            public void onSuccess(Bundle data) {
                // localFilePath reaches GSCloudStorage.download unchanged; no path checks happen
                // in this class.
                internalDownloadArchive(archiveId, localFilePath, callback);
            }

            @Override
            public void onError(GSGameSdkError error) {
                callback.onError(error);
            }

            @Override
            public void onFailed(GSGameSdkError error) {
                callback.onFailed(error);
            }
        });
    }

    protected static void internalDownloadArchive(String archiveId, String localFilePath,
                                                  final GSGameSdkCallbackListener listener) {
        Log.i(TAG, "iDA");

        GSCloudStorage.getInstance().download(archiveId, localFilePath, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(String msg, String errCode) {
                int code = -11001;
                try {
                    code = Integer.parseInt(errCode);
                } catch (Exception ignore) {
                }
                GSGameSdkError error = new GSGameSdkError(code,
                        msg);
                listener.onFailed(error);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 上传当前云端存档.
     */
    public static void uploadArchive(final Activity activity, final String localFilePath, final String localArchiveDesc, final long localArchiveTime, final GSGameSdkCallbackListener callback) {
        Log.i(TAG, "uA");
        // The description and time are captured with the path and reach upload only if the gate
        // succeeds.
        checkArchiveInit(activity, new GSGameSdkCallbackListener() {
            @Override
            public void onSuccess(Bundle data) {
                internalUploadArchive(localFilePath, localArchiveDesc, localArchiveTime, callback);
            }

            @Override
            public void onError(GSGameSdkError error) {
                callback.onError(error);
            }

            @Override
            public void onFailed(GSGameSdkError error) {
                callback.onFailed(error);
            }
        });
    }

    protected static void internalUploadArchive(String localFilePath, String localArchiveDesc, long localArchiveTime, final GSGameSdkCallbackListener callback) {
        Log.i(TAG, "iUA");

        // Passes path, description and time to GSCloudStorage.upload in that order;
        // localArchiveTime is not converted or checked.
        GSCloudStorage.getInstance().upload(localFilePath, localArchiveDesc, localArchiveTime, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(String msg, String errCode) {
                int code = -11001;
                try {
                    code = Integer.parseInt(errCode);
                } catch (Exception ignore) {
                }
                GSGameSdkError error = new GSGameSdkError(code,
                        msg);
                callback.onFailed(error);
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * 重置注册信：uid , token
     *
     * @param uid    userId
     * @param token  userToken
     * @param extend 附加信息
     */
    public static void resetRegisterInfo(String uid, String token, Map<String, String> extend) {
        // Forwards uid, token and extend to the singleton without the login check or logging used
        // by the archive calls.
        GSCloudStorage.getInstance().resetRegisterInfo(uid, token, extend);
    }

    /**
     * 打开系统的存档管理面板.
     */
    public static void openArchiveManager(final Activity activity, final String localFilePath, final String localArchiveDesc, final long localArchiveTime, final GSGameSdkCallbackListener callback) {
        Log.i(TAG, "oAM");
        GSGameSdkCallbackListener listener = new GSGameSdkCallbackListener() {
            @Override
            public void onSuccess(Bundle data) {
                // callback.onSuccess runs before open, so the caller hears success before the
                // manager is opened. An exception thrown from the callback would keep open from
                // running.
                callback.onSuccess(data);
                GSCloudStorage.getInstance().open(localFilePath, localArchiveDesc, localArchiveTime);
            }

            @Override
            public void onError(GSGameSdkError error) {
                callback.onError(error);
            }

            @Override
            public void onFailed(GSGameSdkError error) {
                callback.onFailed(error);
            }
        };
        // The gate decides everything here: on failure the callback gets the error and open is
        // never called.
        checkArchiveInit(activity, listener);

    }

}
