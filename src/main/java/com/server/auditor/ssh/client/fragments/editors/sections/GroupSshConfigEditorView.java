/*
 * Adds nothing to SshConfigEditorView. The group passed in is the parent whose inherited SSH
 * values fill the hints, so a group's defaults are edited with the same fields, watchers and
 * validation.
 */
package com.server.auditor.ssh.client.fragments.editors.sections;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

/**
 * A group's SSH defaults, edited as a host's SSH section is.
 */
public class GroupSshConfigEditorView extends SshConfigEditorView {

    public GroupSshConfigEditorView(Activity activity, FragmentManager fragmentManager, GroupDBModel parentGroup, View root) {
        super(activity, fragmentManager, parentGroup, root);
    }
}
