/*
 * Immutable account record: the fields are final, set once by the constructor, and read through
 * getters only. A changed login means building a new User.
 */
package com.gs.android.base.model;

/**
 * The logged-in account: its login type (3 is a tourist), uid and access key.
 */
public class User {
    private final int loginType;
    private final String uid;
    private final String accessKey;

    public User(int loginType, String uid, String accessKey) {
        this.loginType = loginType;
        this.uid = uid;
        this.accessKey = accessKey;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessKey() {
        return accessKey;
    }
}
