/*
 * The timeout is fixed once, when the class loads, from the trial flag.
 */
package com.quavivan.util;

/**
 * Trial distribution limits.
 *
 */
class TrialLimits {
    public static boolean trial = false;
    static long timeout;

    static {
        timeout = trial ? 1133224200000L : 0L;
    }
}
