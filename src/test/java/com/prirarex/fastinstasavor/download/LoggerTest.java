/*
 * Checks that Logger writes to the VLog tag only at or above its level. At the starting level, a
 * debug call is dropped and a formatted warn is written; at DEBUG, verbose is dropped and debug is
 * written.
 */
package com.prirarex.fastinstasavor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void logsAtOrAboveTheLevel() {
        Logger.debug("hidden");
        Logger.warn("warned %d", 1);
        Logger.setLevel(Log.DEBUG);
        try {
            Logger.verbose("hidden");
            Logger.debug("shown");
        } finally {
            // Restores WARN even if a call throws, so the level change cannot leak into other
            // tests.
            Logger.setLevel(Log.WARN);
        }
        final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("VLog");
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        // Each message carries a bracketed prefix before its text, so only the ending is compared.
        assertTrue(logs.get(0).msg.endsWith("] warned 1"));
        assertTrue(logs.get(1).msg.endsWith("] shown"));
    }
}
