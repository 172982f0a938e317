/*
 * A test-side GSGameSdkCallbackListener that stores whichever of data or error the SDK reports and
 * marks the call done; onError and onFailed both fill error. await() and until() drive
 * Robolectric's paused main looper, where the SDK's callbacks are posted, until the call is done
 * or another condition holds. They fail after ten seconds.
 */
package com.gs.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.gs.android.base.common.GSGameSdkCallbackListener;
import com.gs.android.base.common.GSGameSdkError;

import java.util.function.BooleanSupplier;

/**
 * Records the one result of an SDK call; await() idles the paused main looper until it comes.
 */
public class SdkResult implements GSGameSdkCallbackListener {
  public Bundle data;
  public GSGameSdkError error;
  /**
   * Set by any of the three callbacks and read only in await's condition.
   */
  private boolean done;

  @Override
  public void onSuccess(Bundle data) {
    this.data = data;
    done = true;
  }

  @Override
  public void onError(GSGameSdkError error) {
    this.error = error;
    done = true;
  }

  @Override
  public void onFailed(GSGameSdkError error) {
    this.error = error;
    done = true;
  }

  public SdkResult await() {
    until(() -> done);
    return this;
  }

  /**
   * Idles the main looper until the condition holds, for ten seconds at most.
   */
  public static void until(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10_000;
    // The condition is checked first, so a condition that is already true returns without idling.
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      // Runs the tasks posted to the main looper, which hold the SDK callbacks. Without this, a
      // callback posted from a pool thread would never run and every wait would time out.
      shadowOf(Looper.getMainLooper()).idle();
      try {
        // Gives the SDK's background threads time to answer between idles.
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
