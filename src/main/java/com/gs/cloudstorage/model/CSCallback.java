/*
 * Typed result of one archive operation.
 */
package com.gs.cloudstorage.model;

/**
 * Outcome of an archive call: onStart, then onSuccess, onFailure (the server's message and code)
 * or onError (an exception), then onFinish.
 */
public interface CSCallback<T> {
  void onStart();

  void onFinish();

  void onSuccess(T result);

  void onError(Throwable exception);

  void onFailure(String message, String errorCode);
}
