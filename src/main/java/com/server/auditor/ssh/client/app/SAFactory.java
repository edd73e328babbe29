package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortForwardingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.UnsyncedDataCounter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChainHostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;
import com.server.auditor.ssh.client.utils.groupmanager.HostManager;

/**
 * Creates and holds the app's shared services.
 */
public final class SAFactory {

    private static SAFactory instance;

    private SyncServiceHelper syncServiceHelper;
    private DatabaseHelper database;

    private SAFactory() {
    }

    public static synchronized SAFactory getInstance() {
        if (instance == null) {
            instance = new SAFactory();
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    public synchronized SyncServiceHelper getSyncManager() {
        if (syncServiceHelper == null) {
            syncServiceHelper = new SyncServiceHelper(TermiusApplication.getTermiusAppContext());
        }
        return syncServiceHelper;
    }

    public UnsyncedDataCounter getUnsyncedDataCounter() {
        return new UnsyncedDataCounter();
    }

    public HostManager createHostManager(SyncServiceHelper syncHelper) {
        return new HostManager(syncHelper);
    }

    private synchronized DatabaseHelper getDatabase() {
        if (database == null) {
            database = new DatabaseHelper(TermiusApplication.getTermiusAppContext());
        }
        return database;
    }

    public HostsDBAdapter getHostDBAdapter() {
        return new HostsDBAdapter(getDatabase());
    }

    public GroupDBAdapter getGroupDBAdapter() {
        return new GroupDBAdapter(getDatabase());
    }

    public SshConfigDBAdapter getSshConfigDBAdapter() {
        return new SshConfigDBAdapter(getDatabase());
    }

    public TelnetConfigDBAdapter getTelnetConfigDBAdapter() {
        return new TelnetConfigDBAdapter(getDatabase());
    }

    public LocalConfigDBAdapter getLocalConfigDBAdapter() {
        return new LocalConfigDBAdapter(getDatabase());
    }

    public IdentityDBAdapter getIdentityDBAdapter() {
        return new IdentityDBAdapter(getDatabase());
    }

    public SshKeyDBAdapter getSshKeyDBAdapter() {
        return new SshKeyDBAdapter(getDatabase());
    }

    public TagDBAdapter getTagDBAdapter() {
        return new TagDBAdapter(getDatabase());
    }

    public TagHostDBAdapter getTagHostDBAdapter() {
        return new TagHostDBAdapter(getDatabase());
    }

    public SnippetDBAdapter getSnippetDBAdapter() {
        return new SnippetDBAdapter(getDatabase());
    }

    public SnippetHostDBAdapter getSnippetHostDBAdapter() {
        return new SnippetHostDBAdapter(getDatabase());
    }

    public ProxyDBAdapter getProxyDBAdapter() {
        return new ProxyDBAdapter(getDatabase());
    }

    public PortForwardingDBAdapter getPortForwardingDBAdapter() {
        return new PortForwardingDBAdapter(getDatabase());
    }

    public PortKnockingDBAdapter getPortKnockingDBAdapter() {
        return new PortKnockingDBAdapter(getDatabase());
    }

    public ChainHostsDBAdapter getChainHostsDBAdapter() {
        return new ChainHostsDBAdapter(getDatabase());
    }

    public KnownHostsDBAdapter getKnownHostsDBAdapter() {
        return new KnownHostsDBAdapter(getDatabase());
    }

    public LastConnectionDBAdapter getLastConnectionDBAdapter() {
        return new LastConnectionDBAdapter(getDatabase());
    }

    public GroupApiAdapter getGroupApiAdapter() {
        return new GroupApiAdapter();
    }

    public HostsApiAdapter getHostsApiAdapter() {
        return new HostsApiAdapter();
    }

    public ChainHostsApiAdapter getChainHostsApiAdapter() {
        return new ChainHostsApiAdapter();
    }
}
