/*
 * Sorts groups by title ignoring case, so "alpha" and "Alpha" compare as equal.
 */
package com.server.auditor.ssh.client.adapters.common.sorting;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.Comparator;

public class GroupTitleComparator implements Comparator<GroupDBModel> {

    @Override
    public int compare(GroupDBModel lhsGroup, GroupDBModel rhsGroup) {
        return lhsGroup.getTitle().compareToIgnoreCase(rhsGroup.getTitle());
    }
}
