/*
 * A tap on the row opens CharsetPickerFragment. The picker is seeded with the config's current
 * charset and the default from setup. The pick comes back through setCharset as the host's own
 * charset, so it is stored in the config and shown as text. The editor calls setup and setConfig
 * before any tap. An inherited call to setCharset changes only the hint, leaving the text and the
 * config as they are.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.picker.CharsetPickerFragment;

/**
 * The charset row of an editor: a tap picks the charset (the default one gives none). A charset
 * taken from the parent group shows as the hint and is not stored.
 */
public class CharsetEditorLayout extends LinearLayout {

    private final TextView charsetView;
    private final View underline;
    private FragmentManager fragmentManager;
    private String defaultCharset;
    private ConnectionProperties config;

    public CharsetEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_charset_editor, this);
        charsetView = findViewById(R.id.charset_value);
        underline = findViewById(R.id.charset_underline);
        // The whole row, not just the text, opens the picker.
        setOnClickListener(v -> openPicker());
    }

    /**
     * The default charset is the picker's; null keeps the picker's own.
     */
    public void setup(FragmentManager fragmentManager, String defaultCharset) {
        this.fragmentManager = fragmentManager;
        this.defaultCharset = defaultCharset;
    }

    public void setUnderlineVisibible(boolean visible) {
        underline.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setConfig(ConnectionProperties config) {
        this.config = config;
    }

    /**
     * Shows the charset; an inherited one as the hint, any other also goes into the config. The
     * runnable, if any, runs afterwards.
     */
    public void setCharset(String charset, boolean inherited, Runnable onSet) {
        // The inherited path sets only the hint. Text already shown still covers it, so the host's
        // own charset stays visible over the group's.
        if (inherited) {
            charsetView.setHint(charset);
        } else {
            // Without a config the charset is only displayed, not kept.
            if (config != null) {
                config.setCharset(charset);
            }
            charsetView.setText(charset);
        }
        if (onSet != null) {
            onSet.run();
        }
    }

    private void openPicker() {
        CharsetPickerFragment picker = new CharsetPickerFragment();
        // Only a non-null default replaces the picker's own default.
        if (defaultCharset != null) {
            picker.setDefaultCharset(defaultCharset);
        }
        // The picker gets null as its current charset when no config is set. Its pick re-enters
        // setCharset as non-inherited and with no runnable.
        picker.setup(config == null ? null : config.getCharset(), charset -> setCharset(charset, false, null));
        // The picker is shown through the manager passed to setup.
        picker.show(fragmentManager);
    }
}
