/*
 * Only writes the chain; nothing here parses the text back into hosts.
 */
package com.server.auditor.ssh.client.utils;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a chain of jump hosts as the chain hosts table keeps it: their local ids joined by
 * commas, in order.
 */
public final class ChainHostListConverter {

    private ChainHostListConverter() {
    }

    public static String hostListToString(List<Host> hostList) {
        List<Long> ids = new ArrayList<>();
        // A null list gives "", the same as an empty one. Hosts with ids 3 and 7 give "3,7", with
        // no spaces. A null host in the list throws NullPointerException.
        if (hostList != null) {
            for (Host host : hostList) {
                ids.add(host.getId());
            }
        }
        return TextUtils.join(",", ids);
    }
}
