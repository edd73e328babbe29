package com.valmenex.termius.libtermius.wrappers.sftp;

import android.view.View;

import app.terminal.core.transport.sftp.entries.FileSystemEntry;

import java.util.List;

/**
 * Stand-in for the terminal library's listener of a file panel transport: the results of its
 * operations. An empty error string means success.
 */
public interface OnLibTermiusSftpSessionActionListener {
    void onLsRequestFinished(List<FileSystemEntry> fileSystemEntries, String error);

    void onGetPathRequestFinished(String path);

    void onGetHomePathRequestFinished(String path);

    void onMkDirRequestFinished(String error);

    void onRenameRequestFinished(String error);

    void onRmRequestFinished(String error, String path);

    void onRmDirRequestFinished(String error, String path, View.OnClickListener action);

    void onFilesListPrepared(boolean isDeleteMode, boolean isGetMode, String path, List<FileSystemEntry> entries);

    void onRequestSizeExecuted(boolean includeSubfolders, String path, long size);

    void onFileTransferred(int direction, boolean overwrite);

    void onError(int code);
}
