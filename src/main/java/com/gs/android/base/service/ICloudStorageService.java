/*
 * Contract the SDK core calls on the cloud-storage module: init once with a Context, then
 * resetRegisterInfo when the account changes.
 */
package com.gs.android.base.service;

import android.content.Context;

import java.util.Map;

/**
 * What the SDK core calls on the cloud-storage module.
 */
public interface ICloudStorageService {
    void init(Context context);

    void resetRegisterInfo(String uid, String token, Map<String, String> extend);
}
