/*
 * Appends a host's connection type to a caller-given prefix as spannable text.
 */
package com.server.auditor.ssh.client.utils.groupmanager;

import android.text.SpannableStringBuilder;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

/**
 * The footer line of a host's row: how it connects, after the given prefix.
 */
public class HostFooterFormatter {

    public SpannableStringBuilder format(Host host, String prefix) {
        SpannableStringBuilder text = new SpannableStringBuilder(prefix);
        ConnectionType type = host.getType();
        // both_ssh_telnet is written out as "ssh, telnet"; other types use their enum name, so
        // prefix "x " with telnet gives "x telnet".
        return text.append(type == ConnectionType.both_ssh_telnet ? "ssh, telnet" : type.name());
    }
}
