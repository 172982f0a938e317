/*
 * Serves ICloudStorageService by delegating resetRegisterInfo directly to CloudStorageHelper,
 * while init does nothing with its context.
 */
package com.gs.android.cloudstorage;

import android.content.Context;

import com.gs.android.base.service.ICloudStorageService;

import java.util.Map;

public class CloudStorageServiceImpl implements ICloudStorageService {
    @Override
    public void init(Context context) {

    }

    @Override
    public void resetRegisterInfo(String uid, String token, Map<String, String> extend) {
        CloudStorageHelper.resetRegisterInfo(uid, token, extend);
    }
}
