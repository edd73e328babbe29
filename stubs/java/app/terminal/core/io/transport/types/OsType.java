package app.terminal.core.io.transport.types;

/**
 * Stand-in for the terminal library's remote OS types; the transports here don't detect one.
 */
public enum OsType { Unknown }
