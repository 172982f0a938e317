// Stand-in for the maker's shared HTTP library: the callback of a request whose body is a string.
package com.http.lib.callback;

import com.http.lib.exception.HttpException;
import com.http.lib.model.SwitchState;

import java.util.List;

import okhttp3.Request;

public interface StringCallback {
  void onStart();

  void onSuccess(Request request, String body);

  void onError(Request request, HttpException e);

  void onFinish();

  /**
   * The host list after a request was answered by another host than the first.
   */
  void switchLines(List<String> hosts, SwitchState state);
}
