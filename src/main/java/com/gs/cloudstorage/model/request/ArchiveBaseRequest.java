/*
 * Base of the form requests. The constructor fixes a copy of the hosts, the path and the account
 * fields, and subclasses add their own fields to params. execute tries each host on a pool thread,
 * and posts every callback to the HTTP library's delivery handler. A host counts as failed if the
 * connection or the call fails, or on a non-2xx status, and the next host is then tried. The
 * upload and download tasks share CLIENT and accountParams with these requests.
 */
package com.gs.cloudstorage.model.request;

import android.os.Handler;

import com.base.commonlib.utils.RealTimeThreadPool;
import com.google.gson.Gson;
import com.http.lib.HttpClientUtils;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;
import com.http.lib.model.SwitchState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts its form fields to path on each host in turn, off the main thread, until one answers.
 * When a later host answers, switchLines gets the hosts with that one first. Every callback
 * arrives through the delivery: onStart, onSuccess or onError, onFinish.
 */
public abstract class ArchiveBaseRequest {
  /**
   * A single shared client for every request and task, so they all use the same connection pool.
   */
  public static final OkHttpClient CLIENT = new OkHttpClient();

  private final List<String> hosts;
  private final String path;
  protected final Map<String, String> params = new LinkedHashMap<>();

  protected ArchiveBaseRequest(List<String> hosts, String path, String gameId, String uid,
      String accessToken, String channelId, Map<String, String> ext) {
    // Copied so that a later CSConfig.resetHosts does not change a request already built.
    this.hosts = new ArrayList<>(hosts);
    this.path = path;
    // Subclass fields are put in after these, and the LinkedHashMap keeps that order in the form.
    params.putAll(accountParams(gameId, uid, accessToken, channelId, ext));
  }

  /**
   * The game and account fields that every archive call sends; a null value is left out.
   */
  public static Map<String, String> accountParams(String gameId, String uid, String accessToken,
      String channelId, Map<String, String> ext) {
    Map<String, String> account = new LinkedHashMap<>();
    account.put("gameId", gameId);
    account.put("uid", uid);
    account.put("token", accessToken);
    account.put("channelId", channelId);
    // ext is sent as one JSON string field, and a null map stays null so the form leaves it out.
    account.put("ext", ext == null ? null : new Gson().toJson(ext));
    return account;
  }

  public void execute(final StringCallback callback) {
    final Handler delivery = HttpClientUtils.getInstance().getDelivery();
    // onStart is posted before the work is queued, so it always reaches the callback ahead of any
    // result.
    delivery.post(callback::onStart);
    RealTimeThreadPool.getInstance().execute(() -> {
      Request request = null;
      // The default error is used only when the host list is empty, and then onError gets a null
      // request.
      Exception error = new IOException("no host");
      FormBody form = form();
      for (int i = 0; i < hosts.size(); i++) {
        try {
          // A path with a leading slash replaces any path the host address has, because resolve
          // follows URL rules.
          request = new Request.Builder().url(HttpUrl.get(hosts.get(i)).resolve(path))
              .post(form).build();
          final Request answered = request;
          try (Response response = CLIENT.newCall(request).execute()) {
            // A non-2xx status is thrown here, so the catch below moves on to the next host the
            // same way as for a network error.
            if (!response.isSuccessful()) {
              throw new IOException("HTTP " + response.code());
            }
            final String body = response.body().string();
            if (i > 0) {
              final List<String> switched = new ArrayList<>(hosts);
              // Example: with hosts [a, b, c] and b answering at i = 1, switchLines gets [b, a,
              // c].
              switched.add(0, switched.remove(i));
              delivery.post(() -> callback.switchLines(switched, SwitchState.SWITCHED));
            }
            delivery.post(() -> callback.onSuccess(answered, body));
            delivery.post(callback::onFinish);
            // Returning skips the error path, and the response is closed by the try block.
            return;
          }
        } catch (Exception e) {
          error = e;
        }
      }
      // The last host's request and error are the ones reported, since each failure overwrites
      // both.
      final Request failed = request;
      final HttpException exception = HttpException.handleException(error);
      delivery.post(() -> callback.onError(failed, exception));
      delivery.post(callback::onFinish);
    });
  }

  private FormBody form() {
    FormBody.Builder builder = new FormBody.Builder();
    for (Map.Entry<String, String> param : params.entrySet()) {
      // Null values are skipped, so an account field that was not given is left out of the form.
      if (param.getValue() != null) {
        builder.add(param.getKey(), param.getValue());
      }
    }
    return builder.build();
  }
}
