/*
 * openPicker lists a leading null for "no group", followed by the stored non-deleted groups
 * filtered by currentGroupId and hideShared, and shows them through EditorPickerFragment.
 * applyGroup then passes the choice to the draft, the row's text, the SSH and Telnet sections and
 * the listener, skipping any that are not set. The editor calls setup and the setters before the
 * row is tapped.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.editor.HostDraft;
import com.server.auditor.ssh.client.fragments.editors.sections.SshConfigEditorView;
import com.server.auditor.ssh.client.fragments.editors.sections.TelnetConfigEditorView;

import java.util.ArrayList;
import java.util.List;

/**
 * The parent group row of the editors. A tap picks the group among the stored ones (or none),
 * leaving out the edited group itself and, when told, the shared ones; the pick goes into the
 * draft, the SSH and Telnet sections' hints and the listener.
 */
public class ParentGroupEditorLayout extends LinearLayout {

    public interface OnGroupAppliedListener {
        void onGroupApplied(GroupDBModel groupDBModel);
    }

    private final TextView groupView;
    private FragmentManager fragmentManager;
    private SshConfigEditorView sshEditor;
    private TelnetConfigEditorView telnetEditor;
    private HostDraft hostEditModel;
    private OnGroupAppliedListener listener;
    /**
     * At -1, no group is left out unless a stored group has that id. Setting it to the edited
     * group's id keeps that group from being offered as its own parent.
     */
    private long currentGroupId = -1;
    /**
     * When false, shared groups are listed too.
     */
    private boolean hideShared;

    public ParentGroupEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_parent_group_editor, this);
        groupView = findViewById(R.id.group_hint_text_view);
        setOnClickListener(v -> openPicker());
    }

    public void setup(FragmentManager fragmentManager, SshConfigEditorView sshEditor, TelnetConfigEditorView telnetEditor) {
        this.fragmentManager = fragmentManager;
        this.sshEditor = sshEditor;
        this.telnetEditor = telnetEditor;
    }

    public void setHostEditModel(HostDraft hostEditModel) {
        this.hostEditModel = hostEditModel;
    }

    public void setOnGroupAppliedListener(OnGroupAppliedListener listener) {
        this.listener = listener;
    }

    public void setParentGroup(GroupDBModel group) {
        // Null clears the text, so the layout's hint shows instead.
        groupView.setText(group == null ? null : group.getTitle());
    }

    public void setCurrentGroupId(long currentGroupId) {
        this.currentGroupId = currentGroupId;
    }

    public void setHideShared(boolean hideShared) {
        this.hideShared = hideShared;
    }

    private void openPicker() {
        List<GroupDBModel> groups = new ArrayList<>();
        // The null entry is the "no group" choice, labelled by the labeler below. Picking it
        // clears the group everywhere in applyGroup.
        groups.add(null);
        for (GroupDBModel group : SAFactory.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted()) {
            // Example: editing group 7 with hideShared true leaves out group 7 and every shared
            // group.
            if (group.getIdInDatabase() != currentGroupId && !(hideShared && group.isShared())) {
                groups.add(group);
            }
        }
        EditorPickerFragment.create(R.string.select_group, groups,
                group -> group == null ? getContext().getString(R.string.no_group) : group.getTitle(),
                this::applyGroup).show(fragmentManager);
    }

    private void applyGroup(GroupDBModel group) {
        if (hostEditModel != null) {
            // The draft is updated first and the listener last, so the listener sees the draft and
            // both sections already changed.
            hostEditModel.group = group;
        }
        setParentGroup(group);
        if (sshEditor != null) {
            sshEditor.setParentGroup(group);
        }
        if (telnetEditor != null) {
            telnetEditor.setParentGroup(group);
        }
        if (listener != null) {
            listener.onGroupApplied(group);
        }
    }
}
