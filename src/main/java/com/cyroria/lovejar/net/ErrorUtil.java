/*
 * Holds a fixed list of integer error codes for callers to test against.
 */
package com.cyroria.lovejar.net;

import java.util.Arrays;
import java.util.List;

public final class ErrorUtil {

    public static List<Integer> ERROR_CODES = Arrays.asList(1, 18, 9, 6);

    private ErrorUtil() {
    }
}
