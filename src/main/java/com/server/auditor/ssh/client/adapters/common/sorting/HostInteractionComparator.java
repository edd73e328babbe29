/*
 * Puts hosts with an interaction date first, larger date strings ahead of smaller ones, then hosts
 * without a date; equal dates, or both missing, fall back to ascending id.
 */
package com.server.auditor.ssh.client.adapters.common.sorting;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

public class HostInteractionComparator implements Comparator<Host> {

    @Override
    public int compare(Host lhsHost, Host rhsHost) {
        boolean isLhsInteractionDateEmpty = TextUtils.isEmpty(lhsHost.getInteractionDate());
        boolean isRhsInteractionDateEmpty = TextUtils.isEmpty(rhsHost.getInteractionDate());
        if (isLhsInteractionDateEmpty && isRhsInteractionDateEmpty) {
            return Long.valueOf(lhsHost.getId()).compareTo(rhsHost.getId());
        } else if (!isLhsInteractionDateEmpty && !isRhsInteractionDateEmpty) {
            // The operands are reversed to give descending order: lhs "B" against rhs "A" returns
            // "A".compareTo("B"), which is negative, so "B" comes first.
            return rhsHost.getInteractionDate().equals(lhsHost.getInteractionDate()) ?
                    Long.valueOf(lhsHost.getId()).compareTo(rhsHost.getId()) :
                    rhsHost.getInteractionDate().compareTo(lhsHost.getInteractionDate());
        } else {
            return isLhsInteractionDateEmpty ? 1 : -1;
        }
    }
}
