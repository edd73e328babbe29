/*
 * Gives DbAdapterAbstract the port_knocking table name and a factory for PortKnockingDBModel, the
 * only two things each subclass must supply. Everything else, including deletion by status, is
 * inherited.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

/**
 * The port knocking sequences.
 */
public class PortKnockingDBAdapter extends DbAdapterAbstract<PortKnockingDBModel> {

    public PortKnockingDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.PORT_KNOCKING);
    }

    @Override
    protected PortKnockingDBModel createItem(Cursor cursor) {
        return new PortKnockingDBModel(cursor);
    }
}
