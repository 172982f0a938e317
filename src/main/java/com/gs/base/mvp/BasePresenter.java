/*
 * Generic base for presenters: it keeps the one view that attachView set, and detachView clears
 * it.
 */
package com.gs.base.mvp;

/**
 * Holds the attached view; getView() is null until attachView and after detachView.
 */
public class BasePresenter<V> {
  private V view;

  public void attachView(V view) {
    this.view = view;
  }

  public void detachView() {
    this.view = null;
  }

  public V getView() {
    return view;
  }
}
