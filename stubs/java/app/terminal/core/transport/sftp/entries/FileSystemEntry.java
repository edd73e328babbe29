package app.terminal.core.transport.sftp.entries;

/**
 * Stand-in for the terminal library's file panel entry: a file or folder's name (relative to the
 * listed folder), its "ls -l" style line and its size.
 */
public class FileSystemEntry {

    private final String name;
    private final String longName;
    private final long size;
    private final boolean directory;

    public FileSystemEntry(String name, String longName, long size, boolean directory, int permissions) {
        this.name = name;
        this.longName = longName;
        this.size = size;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public String getLongName() {
        return longName;
    }

    public long getSize() {
        return size;
    }

    public boolean isDirectory() {
        return directory;
    }
}
