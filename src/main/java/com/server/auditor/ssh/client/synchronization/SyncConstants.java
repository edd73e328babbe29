/*
 * Holds the pattern the sync uses to write and read the stored last-sync time; neither class can
 * be instantiated.
 */
package com.server.auditor.ssh.client.synchronization;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Constants of the sync.
 */
public final class SyncConstants {

    private SyncConstants() {
    }

    /**
     * The time of the last successful sync, as stored under "last_sync_datetime" (device time with
     * its offset from UTC, as DateFormatUtils reads it).
     */
    public static final class LastSyncTime {
        /**
         * XXX writes the offset as +02:00, or Z at zero offset; Locale.US keeps the digits ASCII
         * on every device.
         */
        public static final SimpleDateFormat sLastSyncFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssXXX", Locale.US);

        private LastSyncTime() {
        }
    }
}
