/*
 * Remembers, for as long as the process lives, which keys have been shown and which have been
 * logged, using static sets. markShown and markLogged return true only when the key is added for
 * the first time, so a caller can act once per key.
 */
package com.ixdelin.mobile.module.common.util;

import java.util.HashSet;

/**
 * Tracks keys that have already been shown or logged.
 */
public class SeenKeys {

    private static HashSet<String> shownKeys = new HashSet<>();
    private static HashSet<String> loggedKeys = new HashSet<>();
    private static HashSet<String> extraKeys = new HashSet<>();
    private static HashSet<String> otherKeys = new HashSet<>();

    public static boolean markShown(String key) {
        return shownKeys.add(key);
    }

    public static boolean markLogged(String key) {
        return loggedKeys.add(key);
    }

    public static boolean isLogged(String key) {
        return loggedKeys.contains(key);
    }
}
