// Stand-in for the maker's shared HTTP library: the one error type of a request.
package com.http.lib.exception;

public class HttpException extends Exception {

  public HttpException(String message, Throwable cause) {
    super(message, cause);
  }

  public static HttpException handleException(Throwable e) {
    if (e instanceof HttpException) {
      return (HttpException) e;
    }
    return new HttpException(e.getMessage(), e);
  }
}
