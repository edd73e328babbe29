/*
 * A checkbox bound to the draft's nullable backspace flag. The listener writes to the draft only
 * when the box's state differs from the stored value read as true or not true. Because of this, a
 * null value survives until the user actually changes the box.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.editor.HostDraft;

/**
 * Whether the host's backspace key sends Delete. Unset stays unset until the box is changed.
 */
public class BackspaceTypeEditorLayout extends LinearLayout {

    private final CheckBox checkBox;
    /**
     * Until this is set, changes to the box are not recorded anywhere.
     */
    private HostDraft hostEditModel;

    public BackspaceTypeEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_backspace_type_editor, this);
        checkBox = findViewById(R.id.backspace_type_value);
        checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            // Null reads as false. So setBackspaceType(null) unchecks the box without writing, and
            // the draft stays null. Checking the box stores true, and unchecking it afterwards
            // stores false.
            if (hostEditModel != null && isChecked != Boolean.TRUE.equals(hostEditModel.backspaceType)) {
                hostEditModel.backspaceType = isChecked;
            }
        });
    }

    public void setHostEditModel(HostDraft hostEditModel) {
        this.hostEditModel = hostEditModel;
    }

    public void setBackspaceType(Boolean isDelete) {
        // Null and false both show as unchecked.
        checkBox.setChecked(Boolean.TRUE.equals(isDelete));
    }
}
