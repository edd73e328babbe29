/*
 * Sorts groups by database id in ascending order, comparing as longs; ids 3 and 7 give a negative
 * result, so 3 comes first.
 */
package com.server.auditor.ssh.client.adapters.common.sorting;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.Comparator;

public class GroupIdComparator implements Comparator<GroupDBModel> {

    @Override
    public int compare(GroupDBModel lhsGroup, GroupDBModel rhsGroup) {
        return Long.valueOf(lhsGroup.getIdInDatabase()).compareTo(rhsGroup.getIdInDatabase());
    }
}
