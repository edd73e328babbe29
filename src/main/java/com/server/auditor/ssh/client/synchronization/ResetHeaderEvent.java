package com.server.auditor.ssh.client.synchronization;

/**
 * The account changed: the navigation header shows it anew.
 */
public class ResetHeaderEvent {
}
