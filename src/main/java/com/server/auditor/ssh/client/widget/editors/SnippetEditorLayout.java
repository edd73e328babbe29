/*
 * Shows either the host's own startup snippet as text, which is also stored in the config, or an
 * inherited snippet as the hint. setMergeStartupSnippet puts the group's snippet in the hint only
 * while the config has none. The row has no click handling of its own; the editor attaches it.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;

/**
 * The startup snippet row of an editor: the snippet run when the terminal starts. The editor sets
 * what a tap does. A snippet taken from the parent group shows as the hint and is not stored.
 */
public class SnippetEditorLayout extends LinearLayout {

    private final TextView snippetView;
    private final View underline;
    private ConnectionProperties config;

    public SnippetEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_snippet_editor, this);
        snippetView = findViewById(R.id.snippet_summary_status);
        underline = findViewById(R.id.snippet_underline);
    }

    /**
     * The empty text is the hint while no snippet is set; null leaves the row's own hint.
     */
    public void setup(FragmentManager fragmentManager, String emptyText) {
        if (emptyText != null) {
            snippetView.setHint(emptyText);
        }
    }

    public void setConfig(ConnectionProperties config) {
        this.config = config;
    }

    /**
     * Shows the snippet, an inherited one as the hint (with where it comes from, if given); any
     * other also goes into the config.
     */
    public void setStartupSnippet(SnippetItem snippet, boolean inherited, boolean underlined, String inheritedFrom) {
        // The underline is set on both paths, before the early return below.
        underline.setVisibility(underlined ? View.VISIBLE : View.GONE);
        if (inherited) {
            // A null inherited snippet leaves the current hint unchanged.
            if (snippet != null) {
                // Example: the snippet "Setup" inherited from "Prod" shows as "Setup (Prod)". With
                // a null or empty source it shows as just "Setup".
                snippetView.setHint(inheritedFrom == null || inheritedFrom.isEmpty()
                        ? snippet.getTitle() : snippet.getTitle() + " (" + inheritedFrom + ")");
            }
            // Inherited snippets never reach the config or the text.
            return;
        }
        if (config != null) {
            config.setStartupSnippet(snippet);
        }
        // A null snippet clears both the config's snippet and the text, so the hint shows.
        snippetView.setText(snippet == null ? null : snippet.getTitle());
    }

    /**
     * The parent group's snippet shows as the hint while the config has none of its own.
     */
    public void setMergeStartupSnippet(SnippetItem groupSnippet) {
        // A null config counts as having no snippet, so the hint is set.
        if (groupSnippet != null && (config == null || config.getStartupSnippet() == null)) {
            snippetView.setHint(groupSnippet.getTitle());
        }
    }
}
