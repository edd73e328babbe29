/*
 * One method: an implementing screen returns its title as an int.
 */
package com.server.auditor.ssh.client.contracts;

/**
 * A screen shown in the main screen's content frame, with the title that its toolbar shows.
 */
public interface HostEditorContract {
    int getTitleRes();
}
