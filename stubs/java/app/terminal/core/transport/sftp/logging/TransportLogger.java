package app.terminal.core.transport.sftp.logging;

/** Stand-in for the terminal library's transport log: the S3 transport hands out a new one and logs nothing. */
public class TransportLogger {
}
