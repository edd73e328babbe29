/*
 * The font size field writes into the config on every edit, with an empty field stored as null. A
 * tap on the scheme text opens EditorPickerFragment over the R.array.color_schemes strings. The
 * pick returns through setFontSizeAndColor as the host's own scheme. That method also reloads the
 * size field from the config.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

import java.util.Arrays;

/**
 * The terminal's font size and colour scheme in an editor. The size is typed, the scheme picked
 * from R.array.color_schemes; both go into the config. A scheme taken from the parent group shows
 * as the hint and is not stored.
 */
public class FontEditorLayout extends LinearLayout {

    private final EditText fontSizeEdit;
    private final TextView colorSchemeView;
    private FragmentManager fragmentManager;
    private ConnectionProperties config;

    public FontEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_font_editor, this);
        fontSizeEdit = findViewById(R.id.choose_font_size);
        colorSchemeView = findViewById(R.id.color_scheme_title);
        fontSizeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // "12" is stored as 12, and clearing the field stores null. The size is kept only
                // once a config is set.
                if (config != null) {
                    config.setFontSize(s.length() == 0 ? null : Integer.valueOf(s.toString()));
                }
            }
        });
        colorSchemeView.setOnClickListener(v -> openPicker());
    }

    /**
     * The default scheme is the hint while none is set; null leaves the field's own hint.
     */
    public void setup(FragmentManager fragmentManager, String defaultColorScheme) {
        this.fragmentManager = fragmentManager;
        // With null, the hint from the layout stays.
        if (defaultColorScheme != null) {
            colorSchemeView.setHint(defaultColorScheme);
        }
    }

    public void setConfig(ConnectionProperties config) {
        this.config = config;
    }

    /**
     * Shows the scheme and the config's font size; an inherited scheme as the hint, any other also
     * goes into the config. The runnable, if any, runs afterwards.
     */
    public void setFontSizeAndColor(String colorScheme, boolean inherited, Runnable onSet) {
        // An inherited scheme sets only the hint, so a scheme the host already shows as text still
        // covers it.
        if (inherited) {
            colorSchemeView.setHint(colorScheme);
        } else {
            if (config != null) {
                config.setColorScheme(colorScheme);
            }
            colorSchemeView.setText(colorScheme);
        }
        // The size always comes from the config, not from an argument, so every scheme change also
        // refreshes the field. setText fires the watcher above, which stores the same number back.
        Integer fontSize = config == null ? null : config.getFontSize();
        fontSizeEdit.setText(fontSize == null ? "" : String.valueOf(fontSize));
        if (onSet != null) {
            onSet.run();
        }
    }

    private void openPicker() {
        // The labeler returns each string unchanged, since the items are the scheme names
        // themselves. The pick is applied as non-inherited with no runnable.
        EditorPickerFragment.create(R.string.select_color_scheme,
                Arrays.asList(getResources().getStringArray(R.array.color_schemes)), scheme -> scheme,
                scheme -> setFontSizeAndColor(scheme, false, null)).show(fragmentManager);
    }
}
