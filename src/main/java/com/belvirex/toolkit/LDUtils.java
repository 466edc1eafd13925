package com.belvirex.toolkit;

/**
 * Argument checks for the calls that arrive from native code.
 */
public class LDUtils {
    /**
     * True only when no argument is null. An empty string passes; a null array fails.
     */
    public static boolean checkNotNull(String... args) {
        if (args == null) return false;
        for (String arg : args) {
            if (arg == null) return false;
        }
        return true;
    }
}
