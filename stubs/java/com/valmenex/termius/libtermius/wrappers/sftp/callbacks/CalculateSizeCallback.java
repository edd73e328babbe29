package com.valmenex.termius.libtermius.wrappers.sftp.callbacks;

import app.terminal.core.transport.sftp.entries.FileSystemEntry;

import java.util.List;

/** Stand-in for the terminal library's callback: every entry found under a selection. */
public interface CalculateSizeCallback {
    void onLsResult(List<FileSystemEntry> foundEntries);
}
