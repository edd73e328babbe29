/*
 * Sorts hosts by alias ignoring case, using the host address when the alias is null or empty; an
 * empty alias with address "db" sorts before alias "Web".
 */
package com.server.auditor.ssh.client.adapters.common.sorting;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

public class HostAliasComparator implements Comparator<Host> {

    @Override
    public int compare(Host lhsHost, Host rhsHost) {
        String lhsAlias = lhsHost.getAlias();
        String rhsAlias = rhsHost.getAlias();
        lhsAlias = TextUtils.isEmpty(lhsAlias) ? lhsHost.getHost() : lhsAlias;
        rhsAlias = TextUtils.isEmpty(rhsAlias) ? rhsHost.getHost() : rhsAlias;

        return lhsAlias.compareToIgnoreCase(rhsAlias);
    }
}
