package com.server.auditor.ssh.client.fragments.loginregistration

/**
 * Registration stopped because the email is taken: the log-in screen opens with it.
 */
class RegistrationFailedEvent(val login: String)
