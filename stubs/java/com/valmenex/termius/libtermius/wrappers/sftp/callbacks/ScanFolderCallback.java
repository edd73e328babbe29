package com.valmenex.termius.libtermius.wrappers.sftp.callbacks;

/** Stand-in for the terminal library's callback: a scan of folders is done. */
public interface ScanFolderCallback {
    void scanFinished();
}
