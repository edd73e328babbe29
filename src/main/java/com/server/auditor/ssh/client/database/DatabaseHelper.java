/*
 * Creates the SQLite schema through SQLiteOpenHelper. onCreate builds every table by passing its
 * own columns to create, which puts the SYNCED columns first, so all tables share _id,
 * id_on_server, datetime, is_shared and status. The public table-name constants are what the
 * DbAdapterAbstract subclasses pass to their constructor, so each adapter reads whatever table its
 * constant names. No foreign keys are declared: a reference such as hosts.group_id is a plain
 * integer that nothing updates or clears when the row it names goes away.
 */
package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database: a table for each kind of synced item. Every row carries its local id, its
 * id on the server, the server's update time, a shared flag and its sync status.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String HOSTS = "hosts";
    public static final String GROUPS = "groups";
    public static final String SSH_CONFIGS = "ssh_configs";
    public static final String TELNET_CONFIGS = "telnet_configs";
    public static final String LOCAL_CONFIGS = "local_configs";
    public static final String IDENTITIES = "identities";
    public static final String SSH_KEYS = "ssh_keys";
    public static final String TAGS = "tags";
    public static final String TAG_HOSTS = "tag_hosts";
    public static final String SNIPPETS = "snippets";
    public static final String SNIPPET_HOSTS = "snippet_hosts";
    public static final String PROXIES = "proxies";
    public static final String PORT_FORWARDING = "port_forwarding_rules";
    public static final String PORT_KNOCKING = "port_knocking";
    public static final String CHAIN_HOSTS = "chain_hosts";
    public static final String KNOWN_HOSTS = "known_hosts";
    public static final String LAST_CONNECTIONS = "last_connections";

    private static final String NAME = "ssh_client.db";
    private static final int VERSION = 1;
    /**
     * _id autoincrements, so a removed row's local id is not reused. status and is_shared default
     * to 0, and status 0 is DbAdapterAbstract.STATUS_CHANGED, so a row inserted without a status
     * counts as changed.
     */
    private static final String SYNCED = "_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER, "
            + "datetime TEXT, is_shared INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL DEFAULT 0";

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only when the database file is first created, so editing it
     * leaves an existing database as it is.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The *_config_id and group_id columns hold local _id values:
        // HostsDBAdapter.getApplicationModel looks them up with getItemByLocalId.
        create(db, HOSTS, "address TEXT, title TEXT, os_name TEXT, icon TEXT, ssh_config_id INTEGER, "
                + "telnet_config_id INTEGER, group_id INTEGER, interaction_date TEXT, backspace_type INTEGER, "
                + "local_config_id INTEGER");
        create(db, GROUPS, "title TEXT, parent_group_id INTEGER, ssh_config_id INTEGER, telnet_config_id INTEGER");
        create(db, SSH_CONFIGS, "color_scheme TEXT, port INTEGER, font_size INTEGER, "
                + "strict_check_host_key INTEGER, use_ssh_key INTEGER, timeout INTEGER, "
                + "is_port_forwarding INTEGER, keep_alive_packages INTEGER, charset TEXT, "
                + "is_cursor_blink INTEGER, use_mosh INTEGER, mosh_server_command TEXT, identity_id INTEGER, "
                + "proxy_id INTEGER, startup_snippet_id INTEGER, environment_variables TEXT, "
                + "use_agent_forwarding INTEGER, local_config_id INTEGER");
        create(db, TELNET_CONFIGS, "color_scheme TEXT, port INTEGER, font_size INTEGER, charset TEXT, "
                + "is_cursor_blink INTEGER, identity_id INTEGER");
        create(db, LOCAL_CONFIGS, "local_path TEXT, color_scheme TEXT, font_size INTEGER, charset TEXT");
        // is_visible is the one column here that defaults to 1 rather than 0.
        create(db, IDENTITIES, "title TEXT, username TEXT, password TEXT, ssh_key_id INTEGER, "
                + "is_visible INTEGER NOT NULL DEFAULT 1");
        create(db, SSH_KEYS, "title TEXT, privateKey TEXT, passPhrase TEXT, publicKey TEXT");
        create(db, TAGS, "title TEXT");
        create(db, TAG_HOSTS, "tag_id INTEGER, host_id INTEGER");
        create(db, SNIPPETS, "title TEXT, expression TEXT, close_after_run INTEGER");
        create(db, SNIPPET_HOSTS, "snippet_id INTEGER, host_id INTEGER");
        create(db, PROXIES, "type TEXT, host TEXT, port INTEGER NOT NULL DEFAULT 0, identity_id INTEGER");
        create(db, PORT_FORWARDING, "type TEXT, bound_address TEXT, local_port INTEGER, remote_port INTEGER, "
                + "host TEXT, host_id INTEGER, label TEXT");
        create(db, PORT_KNOCKING, "title TEXT, expression TEXT, host_id INTEGER");
        // chaining_hosts is one text value holding the chain's host ids, which ChainHostsDBAdapter
        // splits with ModelUtils.toIdList.
        create(db, CHAIN_HOSTS, "ssh_config_id INTEGER, chaining_hosts TEXT");
        create(db, KNOWN_HOSTS, "hostname TEXT, public_key TEXT, marker TEXT, comment TEXT");
        create(db, LAST_CONNECTIONS, "address TEXT, title TEXT, created_at TEXT, device_id INTEGER NOT NULL DEFAULT 0");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static void create(SQLiteDatabase db, String table, String columns) {
        // For TAGS this yields CREATE TABLE tags (_id INTEGER PRIMARY KEY AUTOINCREMENT, ...,
        // status INTEGER NOT NULL DEFAULT 0, title TEXT). The table name is concatenated into the
        // SQL, so only the constants above belong here.
        db.execSQL("CREATE TABLE " + table + " (" + SYNCED + ", " + columns + ")");
    }
}
