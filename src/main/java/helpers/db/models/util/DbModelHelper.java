/*
 * Every prepare overload gets from the SAFactory singleton the adapter of each table the row links
 * to. It passes the link's current value through link and writes the result back with the row's
 * setter. Links are resolved one by one, so a gone target clears only its own field. Since link
 * takes the field's current value as a local id, a row must be prepared from its stored values; a
 * second pass would look its server ids up as local ids.
 */
package helpers.db.models.util;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.utils.ModelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Readies a row read for a bulk upload, once, before its bulk item is made: each link (a local
 * id) becomes the linked row's server id when the server knows that row; otherwise it stays the
 * local id, which the bulk item sends as a "set/local id" reference to an item of the same upload.
 * A link to a row that is gone is dropped. The row is changed in memory only.
 */
public final class DbModelHelper {

    private DbModelHelper() {
    }

    public static void prepare(HostDBModel model) {
        SAFactory factory = SAFactory.getInstance();
        // Example: group id 5, whose group row has server id 812, becomes 812; if that row has no
        // server id yet it stays 5; if no row 5 is found it becomes null.
        model.setGroupId(link(factory.getGroupDBAdapter(), model.getGroupId()));
        model.setSshConfigId(link(factory.getSshConfigDBAdapter(), model.getSshConfigId()));
        model.setTelnetConfigId(link(factory.getTelnetConfigDBAdapter(), model.getTelnetConfigId()));
        // A host saved without a backspace choice sends the default one.
        if (model.getBackspaceType() == null) {
            model.setBackspaceType(false);
        }
    }

    public static void prepare(GroupDBModel model) {
        SAFactory factory = SAFactory.getInstance();
        // The parent is looked up in the same group table, so a parent group uploaded in the same
        // bulk keeps its local id as the reference.
        model.setParentGroupId(link(factory.getGroupDBAdapter(), model.getParentGroupId()));
        model.setSshConfigId(link(factory.getSshConfigDBAdapter(), model.getSshConfigId()));
        model.setTelnetConfigId(link(factory.getTelnetConfigDBAdapter(), model.getTelnetConfigId()));
    }

    public static void prepare(IdentityDBModel model) {
        model.setSshKeyId(link(SAFactory.getInstance().getSshKeyDBAdapter(), model.getSshKeyId()));
    }

    public static void prepare(SshRemoteConfigDBModel model) {
        SAFactory factory = SAFactory.getInstance();
        model.setIdentityId(link(factory.getIdentityDBAdapter(), model.getIdentityId()));
        model.setProxyId(link(factory.getProxyDBAdapter(), model.getProxyId()));
        model.setStartupSnippetId(link(factory.getSnippetDBAdapter(), model.getStartupSnippetId()));
    }

    public static void prepare(TelnetRemoteConfigDBModel model) {
        model.setIdentityId(link(SAFactory.getInstance().getIdentityDBAdapter(), model.getIdentityId()));
    }

    public static void prepare(ProxyDBModel model) {
        model.setIdentityId(link(SAFactory.getInstance().getIdentityDBAdapter(), model.getIdentityId()));
    }

    public static void prepare(TagHostDBModel model) {
        // Either end may come back null when its row is gone; ModelValidator.validate rejects a
        // TagHostDBModel with a missing end.
        model.setTagId(link(SAFactory.getInstance().getTagDBAdapter(), model.getTagId()));
        model.setHostId(link(SAFactory.getInstance().getHostDBAdapter(), model.getHostId()));
    }

    public static void prepare(SnippetHostDBModel model) {
        // As with tag links, a gone snippet or host leaves a null end, which
        // ModelValidator.validate rejects for a SnippetHostDBModel.
        model.setSnippetId(link(SAFactory.getInstance().getSnippetDBAdapter(), model.getSnippetId()));
        model.setHostId(link(SAFactory.getInstance().getHostDBAdapter(), model.getHostId()));
    }

    public static void prepare(RuleDBModel model) {
        model.setHostId(link(SAFactory.getInstance().getHostDBAdapter(), model.getHostId()));
    }

    public static void prepare(PortKnockingDBModel model) {
        model.setHostId(link(SAFactory.getInstance().getHostDBAdapter(), model.getHostId()));
    }

    // The chain's hosts keep their order; a host that is gone leaves the chain.
    public static void prepare(ChainHostsDBModel model) {
        model.setSshConfigId(link(SAFactory.getInstance().getSshConfigDBAdapter(), model.getSshConfigId()));
        List<String> hosts = new ArrayList<>();
        for (Long id : ModelUtils.toIdList(model.getChainigHosts())) {
            Long host = link(SAFactory.getInstance().getHostDBAdapter(), id);
            if (host != null) {
                hosts.add(String.valueOf(host));
            }
        }
        // Example: ids 3, 9 and 4, where host 3 has server id 70, host 9 is gone and host 4 has no
        // server id yet, are stored as the text 70,4.
        model.setChainigHosts(String.join(",", hosts));
    }

    /**
     * Returns null both for a null id and for an id with no row, so either case clears the field
     * the result is written to.
     */
    private static Long link(DbAdapterAbstract<? extends SyncableModel> adapter, Long localId) {
        // The null check comes first, so getItemByLocalId is only called with a real id.
        SyncableModel linked = localId == null ? null : adapter.getItemByLocalId(localId);
        if (linked == null) {
            return null;
        }
        // The server id wins; the local id stays only for a row the server has not given an id
        // yet.
        return linked.getIdOnServer() != null ? linked.getIdOnServer() : localId;
    }
}
