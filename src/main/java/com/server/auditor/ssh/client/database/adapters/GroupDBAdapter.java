/*
 * Adds group-tree queries for the groups table to DbAdapterAbstract: the children of one parent
 * and title clashes among siblings, both ignoring deleted rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.List;

/**
 * The groups.
 */
public class GroupDBAdapter extends DbAdapterAbstract<GroupDBModel> {

    public GroupDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.GROUPS);
    }

    @Override
    protected GroupDBModel createItem(Cursor cursor) {
        return new GroupDBModel(cursor);
    }

    /**
     * The groups directly inside the group; null gives the top groups.
     */
    public List<GroupDBModel> getItemsListByGroupId(Long groupId) {
        // SQL's = never matches NULL, so the top level needs IS NULL rather than a bound argument.
        if (groupId == null) {
            return query("parent_group_id IS NULL AND " + NOT_DELETED);
        }
        return query("parent_group_id = ? AND " + NOT_DELETED, String.valueOf(groupId));
    }

    /**
     * True when another group of the same title has the same parent.
     */
    public boolean checkOnRepeatInNotDeletedItems(GroupDBModel group) {
        // The _id != ? term keeps an edited group from clashing with its own stored row. title = ?
        // compares with SQLite's default binary collation, so Prod and prod don't clash.
        String id = String.valueOf(group.getIdInDatabase());
        if (group.getParentGroupId() == null) {
            return !query("title = ? AND _id != ? AND parent_group_id IS NULL AND " + NOT_DELETED,
                    group.getTitle(), id).isEmpty();
        }
        return !query("title = ? AND _id != ? AND parent_group_id = ? AND " + NOT_DELETED,
                group.getTitle(), id, String.valueOf(group.getParentGroupId())).isEmpty();
    }
}
