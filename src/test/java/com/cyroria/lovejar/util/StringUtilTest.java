package com.cyroria.lovejar.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void readableSizeTakesTheLargestWholeUnit() {
        assertEquals("1023 B", StringUtil.getReadableSize("1023"));
        assertEquals("1.0 KB", StringUtil.getReadableSize("1024"));
        assertEquals("2.3 MB", StringUtil.getReadableSize(String.valueOf(2411725)));
        assertEquals("1.0 GB", StringUtil.getReadableSize(String.valueOf(1L << 30)));
    }
}
