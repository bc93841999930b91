/*
 * Checks the app's duration and byte-count formatters, each assert pairing a millisecond or byte
 * value with the exact string expected.
 */
package com.lormeno.videoplayer.util;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;

public class FormatTest {

    @Test
    public void formatDurationLeavesOutAZeroHour() {
        // 65,000 ms is 1 min 5 s, so with no hours only MM:SS is expected; 3,725,000 ms is 1 h 2
        // min 5 s and 43,209,000 ms is 12 h 0 min 9 s.
        assertEquals("01:05", TimeUtils.formatDuration(65_000));
        assertEquals("01:02:05", TimeUtils.formatDuration(3_725_000));
        assertEquals("12:00:09", TimeUtils.formatDuration(43_209_000));
    }

    @Test
    public void formatHmsWrapsMinutesAtTheHour() {
        // Unlike formatDuration, formatHms is expected to keep the hour field even when it is
        // zero.
        assertEquals("00:01:05", AppUtils.formatHms(65_000));
        assertEquals("01:02:05", AppUtils.formatHms(3_725_000));
    }

    @Test
    public void formatDurationStringPadsEachPart() {
        assertEquals("00:45", AppUtils.formatDurationString("45000"));
        // Input with surrounding spaces is still expected to parse, and this case expects spaces
        // around the colon.
        assertEquals("02 : 05", AppUtils.formatDurationString(" 125000 "));
        assertEquals("01:02:05", AppUtils.formatDurationString("3725000"));
        assertEquals("", AppUtils.formatDurationString(null));
    }

    @Test
    public void byteCountsStepByTheirUnit() throws Exception {
        assertEquals("999 B", AppUtils.formatByteCount(999, false));
        // With false, 1536 / 1024 = 1.5 gives KB; with true, 1500 / 1000 = 1.5 gives lower-case
        // kB, so the flag selects the 1000-based unit.
        assertEquals("1.5 KB", AppUtils.formatByteCount(1536, false));
        assertEquals("1.5 kB", AppUtils.formatByteCount(1500, true));
        // 1,048,576 is 1024 squared and is expected without decimals, while 1,572,864 is 1.5 times
        // that.
        assertEquals("1 MB", AppUtils.formatBytes(1_048_576));
        assertEquals("1.5 MB", AppUtils.formatBytes(1_572_864));
        assertEquals("0 B", AppUtils.formatBytes(0));
        // A freshly created temp file has length 0, which getFileSizeText must render as 0 B.
        File empty = File.createTempFile("empty", ".mp4");
        empty.deleteOnExit();
        assertEquals("0 B", AppUtils.getFileSizeText(empty));
    }
}
