package com.server.auditor.ssh.client.knocking

/**
 * A step of a knock sequence: a TCP connect, a UDP packet, or a pause.
 */
enum class KnockType { TCP, UDP, Pause }
