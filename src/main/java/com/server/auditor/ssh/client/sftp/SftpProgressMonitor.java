package com.server.auditor.ssh.client.sftp;

/**
 * Follows a file transfer of the file panel; the transports hand it on to the transfer.
 */
public interface SftpProgressMonitor {
}
