/*
 * Immutable error of an SDK call: a numeric code and a message, both fixed when the error is
 * constructed.
 */
package com.gs.android.base.common;

public class GSGameSdkError {
    private final int code;
    private final String message;

    public GSGameSdkError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
