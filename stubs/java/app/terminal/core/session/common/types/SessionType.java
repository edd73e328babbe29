package app.terminal.core.session.common.types;

/**
 * Stand-in for the terminal library's session types.
 */
public enum SessionType { Terminal }
