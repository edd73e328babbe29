/*
 * Each typed overload first casts to SyncableModel, which picks the general overload instead of
 * calling itself again, then checks its own link fields.
 */
package validation;

import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;

/**
 * Checks that a stored row can become a bulk item; throws IllegalArgumentException when it can't,
 * and the row is left out of the upload.
 */
public final class ModelValidator {

    private ModelValidator() {
    }

    public static void validate(SyncableModel model) {
        // A null model and an id of zero or below both count as not stored.
        if (model == null || model.getIdInDatabase() <= 0) {
            throw new IllegalArgumentException("The row is not stored");
        }
    }

    // A link names both its ends.
    public static void validate(TagHostDBModel model) {
        validate((SyncableModel) model);
        // Tag and host ids are checked only for presence, not for whether their rows exist.
        requireLink(model.getTagId(), model.getHostId());
    }

    public static void validate(SnippetHostDBModel model) {
        validate((SyncableModel) model);
        requireLink(model.getSnippetId(), model.getHostId());
    }

    // A chain belongs to an SSH config.
    public static void validate(ChainHostsDBModel model) {
        validate((SyncableModel) model);
        if (model.getSshConfigId() == null) {
            throw new IllegalArgumentException("The chain has no SSH config");
        }
    }

    /**
     * Both ends are checked together, so the message does not say which end is missing.
     */
    private static void requireLink(Long from, Long to) {
        if (from == null || to == null) {
            throw new IllegalArgumentException("The link misses an end");
        }
    }
}
