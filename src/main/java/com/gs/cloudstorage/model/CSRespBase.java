/*
 * Generic envelope of a server reply; the type parameter is the type of its data field.
 */
package com.gs.cloudstorage.model;

/**
 * A server response: {"code": ..., "msg": ..., "data": ...}.
 */
public class CSRespBase<T> {
  private String code;
  private String msg;
  private T data;

  public String getCode() {
    return code;
  }

  public String getMsg() {
    return msg;
  }

  public T getData() {
    return data;
  }
}
