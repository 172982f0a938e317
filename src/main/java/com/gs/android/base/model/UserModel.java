/*
 * Eager singleton holding the current User; the volatile field lets any thread read the latest
 * login, and getUser returns null before any set.
 */
package com.gs.android.base.model;

/**
 * Holds the logged-in user for the whole process. The login flow sets it.
 */
public class UserModel {
    private static final UserModel INSTANCE = new UserModel();
    private volatile User user;

    public static UserModel getInstance() {
        return INSTANCE;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
