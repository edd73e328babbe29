package com.valmenex.termius.libtermius.wrappers.sftp.callbacks;

import app.terminal.core.transport.sftp.entries.FileSystemEntry;

import java.util.List;

/** Stand-in for the terminal library's callback: a folder's listing, or that it failed. */
public interface LsCallback {
    void lsFinishedSuccess(List<FileSystemEntry> fileSystemEntries);

    void lsFinishedError();
}
