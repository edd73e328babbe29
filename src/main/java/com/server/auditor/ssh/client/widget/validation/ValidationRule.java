/*
 * A single-method check, so a rule can be written as a lambda, as FieldValidator's callers do over
 * String.
 */
package com.server.auditor.ssh.client.widget.validation;

/**
 * What a field's value must be.
 */
public interface ValidationRule<T> {
    boolean isValid(T value);
}
