/*
 * Process-wide platform switch: the enum tells DEFAULT from P0914, and the current value sits in a
 * volatile static field. A value set on one thread is seen by readers on others.
 */
package com.gs.android.base.config;

/**
 * The platform the SDK runs as. Its caller sets it.
 */
public class GameModel {
    public enum Platform {
        DEFAULT, P0914;

        public boolean is0914PlatForm() {
            return this == P0914;
        }
    }

    private static volatile Platform currentPlatform = Platform.DEFAULT;

    public static Platform getCurrentPlatform() {
        return currentPlatform;
    }

    public static void setCurrentPlatform(Platform platform) {
        currentPlatform = platform;
    }
}
