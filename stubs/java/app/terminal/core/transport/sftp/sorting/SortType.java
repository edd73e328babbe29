package app.terminal.core.transport.sftp.sorting;

/** Stand-in for the terminal library's orders of a file panel listing. */
public enum SortType {
    NAME, SIZE
}
