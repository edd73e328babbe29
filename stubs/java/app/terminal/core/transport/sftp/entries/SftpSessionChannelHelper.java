package app.terminal.core.transport.sftp.entries;

import app.terminal.core.transport.sftp.sorting.SortType;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the terminal library's helpers shared by its file panel transports: sorting a
 * listing, and the local files that an upload of a selection sends.
 */
public final class SftpSessionChannelHelper {

    private SftpSessionChannelHelper() {
    }

    // Folders first, then by name or by size.
    public static void sortEntries(List<FileSystemEntry> entries, String currentPath, SortType sortType) {
        Comparator<FileSystemEntry> order = sortType == SortType.SIZE
                ? Comparator.comparingLong(FileSystemEntry::getSize) : Comparator.comparing(FileSystemEntry::getName);
        entries.sort(Comparator.comparing((FileSystemEntry entry) -> !entry.isDirectory()).thenComparing(order));
    }

    // The selection in the local folder at path, each selected folder followed by what it holds.
    public static List<FileSystemEntry> prepareUploadList(String path, List<FileSystemEntry> entries) {
        List<FileSystemEntry> upload = new ArrayList<>();
        for (FileSystemEntry entry : entries) {
            upload.add(entry);
            File[] files = new File(path, entry.getName()).listFiles();
            if (entry.isDirectory() && files != null) {
                List<FileSystemEntry> inside = new ArrayList<>();
                for (File file : files) {
                    inside.add(new FileSystemEntry(entry.getName() + "/" + file.getName(), file.getName(),
                            file.length(), file.isDirectory(), 0));
                }
                upload.addAll(prepareUploadList(path, inside));
            }
        }
        return upload;
    }

    // The bytes an upload of the selection sends.
    public static long calculatePutSizes(String path, List<FileSystemEntry> entries) {
        return prepareUploadList(path, entries).stream().filter(entry -> !entry.isDirectory())
                .mapToLong(FileSystemEntry::getSize).sum();
    }
}
