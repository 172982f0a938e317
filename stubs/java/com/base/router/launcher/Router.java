// Stand-in for the maker's router library: inject fills an Activity's public fields from the
// Intent extras of the same names.
package com.base.router.launcher;

import android.app.Activity;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Router {
  private static final Router INSTANCE = new Router();

  public static Router getInstance() {
    return INSTANCE;
  }

  public void inject(Object target) {
    Bundle extras = ((Activity) target).getIntent().getExtras();
    if (extras == null) {
      return;
    }
    for (Field field : target.getClass().getFields()) {
      if (!Modifier.isStatic(field.getModifiers()) && extras.containsKey(field.getName())) {
        try {
          field.set(target, extras.get(field.getName()));
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
  }
}
