package com.server.auditor.ssh.client.synchronization;

/**
 * Posted on the bus when the server has attached a purchase to the account.
 */
public class SubscriptionRestoredEvent {
}
