package com.cyroria.lovejar.util;

import java.util.Locale;

public final class StringUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private StringUtil() {
    }

    /** A size in bytes, given as text, made readable: "1.5 KB", "2.3 MB". */
    public static String getReadableSize(String bytes) {
        double size = Double.parseDouble(bytes);
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? String.format(Locale.US, "%d B", (long) size)
                : String.format(Locale.US, "%.1f %s", size, UNITS[unit]);
    }
}
