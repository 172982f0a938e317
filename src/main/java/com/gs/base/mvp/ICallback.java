/*
 * Result callback: onSuccess or onFailure, then onComplete.
 */
package com.gs.base.mvp;

public interface ICallback<T> {
  void onSuccess(T response);

  void onFailure(String msg, String errCode);

  void onComplete();
}
