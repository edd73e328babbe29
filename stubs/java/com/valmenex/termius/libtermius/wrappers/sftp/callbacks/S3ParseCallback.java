package com.valmenex.termius.libtermius.wrappers.sftp.callbacks;

import app.terminal.core.transport.sftp.entries.FileSystemEntry;
import app.terminal.core.transport.sftp.sorting.SortType;
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener;

import java.util.List;

/** Stand-in for the terminal library's callback: a bucket's keys are read, list the path. */
public interface S3ParseCallback {
    void parseS3Finished(SortType sortType, List<FileSystemEntry> fileSystemEntries, String path,
                         OnLibTermiusSftpSessionActionListener sftpActionsListener);
}
