/*
 * Callback for an SDK call: onSuccess gets a Bundle of data, while onError and onFailed each get a
 * GSGameSdkError.
 */
package com.gs.android.base.common;

import android.os.Bundle;

/**
 * Result of an SDK call: onSuccess with its data, onError or onFailed with the error.
 */
public interface GSGameSdkCallbackListener {
    void onSuccess(Bundle data);

    void onError(GSGameSdkError error);

    void onFailed(GSGameSdkError error);
}
