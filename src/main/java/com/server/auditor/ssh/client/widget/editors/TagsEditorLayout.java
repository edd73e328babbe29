/*
 * The text field is what counts. Every edit reparses it with getTagsList and writes the result
 * into the draft. Parsing matches the titles against all non-deleted stored tags: a known title
 * reuses the stored model, and an unknown one becomes a new, unsaved TagDBModel. The picker adds a
 * stored tag by rewriting the text through setTags, which triggers the same watcher. loadTags
 * collects a stored host's tags through the tag-host links.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.editor.HostDraft;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tags of a host, typed apart by commas; the button adds a stored tag. A typed title that
 * names a stored tag is that tag, any other is a new tag. What is typed goes into the draft.
 */
public class TagsEditorLayout extends LinearLayout {

    private final EditText tagsEdit;
    private FragmentManager fragmentManager;
    private HostDraft hostEditModel;
    private boolean hideShared;

    public TagsEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_tags_editor, this);
        tagsEdit = findViewById(R.id.tags_edit_text);
        tagsEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (hostEditModel != null) {
                    // Runs on every keystroke and on every setTags call, and each run reads all
                    // the stored tags again.
                    hostEditModel.tags = getTagsList();
                }
            }
        });
        findViewById(R.id.tag_chooser_image_button).setOnClickListener(v -> openPicker());
    }

    public void setup(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setHostEditModel(HostDraft hostEditModel) {
        this.hostEditModel = hostEditModel;
    }

    public void setHideShared(boolean hideShared) {
        this.hideShared = hideShared;
    }

    public void setTags(List<TagDBModel> tags) {
        List<String> titles = new ArrayList<>();
        for (TagDBModel tag : tags) {
            titles.add(tag.getTitle());
        }
        // Titles are joined with ", ", and getTagsList splits on commas and trims, so the text
        // parses back to the same titles.
        tagsEdit.setText(TextUtils.join(", ", titles));
    }

    public List<TagDBModel> getTagsList() {
        Map<String, TagDBModel> stored = new LinkedHashMap<>();
        for (TagDBModel tag : SAFactory.getInstance().getTagDBAdapter().getItemListWhichNotDeleted()) {
            // If two stored tags share a title, the later one replaces the earlier in this map.
            stored.put(tag.getTitle(), tag);
        }
        Map<String, TagDBModel> tags = new LinkedHashMap<>();
        // Example: "web, db,,web " gives [web, db]. Empty pieces are dropped and the second web is
        // skipped, so the typed order is kept.
        for (String title : tagsEdit.getText().toString().split(",")) {
            title = title.trim();
            if (!title.isEmpty() && !tags.containsKey(title)) {
                // Matching is exact and case-sensitive, so "Web" becomes a new tag when only "web"
                // is stored.
                tags.put(title, stored.containsKey(title) ? stored.get(title) : new TagDBModel(title));
            }
        }
        return new ArrayList<>(tags.values());
    }

    /**
     * The stored tags of the connection's host; none for a connection not stored.
     */
    public static List<TagDBModel> loadTags(Connection connection) {
        List<TagDBModel> tags = new ArrayList<>();
        // A connection with no host id has no links to look up.
        if (connection.getHostId() == null) {
            return tags;
        }
        for (TagHostDBModel link : SAFactory.getInstance().getTagHostDBAdapter().getItemListWhichNotDeleted()) {
            // Every link is scanned. A link whose tag is not found by its local id is skipped.
            if (connection.getHostId().equals(link.getHostId())) {
                TagDBModel tag = SAFactory.getInstance().getTagDBAdapter().getItemByLocalId(link.getTagId());
                if (tag != null) {
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    private void openPicker() {
        List<TagDBModel> tags = new ArrayList<>();
        for (TagDBModel tag : SAFactory.getInstance().getTagDBAdapter().getItemListWhichNotDeleted()) {
            // With hideShared set, shared tags are left out of the picker.
            if (!(hideShared && tag.isShared())) {
                tags.add(tag);
            }
        }
        EditorPickerFragment.create(R.string.select_tag, tags, TagDBModel::getTitle, tag -> {
            // The current text is parsed first, so the picked tag goes after what is already
            // typed. Parsing it back through the watcher keeps each title only once.
            List<TagDBModel> picked = getTagsList();
            picked.add(tag);
            setTags(picked);
        }).show(fragmentManager);
    }
}
