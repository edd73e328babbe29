/*
 * Each validate call reads the field's current text and runs the rule on it. It then either clears
 * the field's error or shows the message and moves focus to the field. Callers chain calls with
 * &&, so the first rule that fails is the one shown.
 */
package com.server.auditor.ssh.client.widget.validation;

import android.widget.EditText;

/**
 * Checks a text field against a rule and shows the rule's message as the field's error.
 */
public class FieldValidator {

    private final EditText field;

    public FieldValidator(EditText field) {
        this.field = field;
    }

    /**
     * True when the field's text keeps the rule; otherwise the field shows the message and gets
     * the focus. A kept rule clears an error shown before.
     */
    public boolean validate(int errorMessageRes, ValidationRule<String> rule) {
        if (rule.isValid(field.getText().toString())) {
            // A pass clears any message left from an earlier failed check.
            field.setError(null);
            return true;
        }
        field.setError(field.getContext().getString(errorMessageRes));
        // EditText shows its error popup while the field has focus.
        field.requestFocus();
        return false;
    }
}
