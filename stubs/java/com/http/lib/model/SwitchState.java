// Stand-in for the maker's shared HTTP library: how a request's host list changed.
package com.http.lib.model;

public enum SwitchState {
  SWITCHED
}
