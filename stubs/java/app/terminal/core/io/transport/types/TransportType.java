package app.terminal.core.io.transport.types;

/**
 * Stand-in for the terminal library's transport types.
 */
public enum TransportType { SSH, Telnet, Local }
