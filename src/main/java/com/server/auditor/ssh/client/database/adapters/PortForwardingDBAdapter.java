/*
 * Maps the port_forwarding_rules table to RuleDBModel rows and has no queries of its own. Reads,
 * writes and the exclusion of rows with deleted status all come from DbAdapterAbstract.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

/**
 * The port-forwarding rules.
 */
public class PortForwardingDBAdapter extends DbAdapterAbstract<RuleDBModel> {

    public PortForwardingDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.PORT_FORWARDING);
    }

    @Override
    protected RuleDBModel createItem(Cursor cursor) {
        return new RuleDBModel(cursor);
    }
}
