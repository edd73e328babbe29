/*
 * Every operation is abstract with no body, so which listener or callback each one fires, and on
 * which thread, depends entirely on the subclass.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import app.terminal.core.transport.sftp.entries.FileSystemEntry;
import app.terminal.core.transport.sftp.logging.TransportLogger;
import app.terminal.core.transport.sftp.sorting.SortType;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.sftp.SftpProgressMonitor;
import com.server.auditor.ssh.client.sftp.StorageClassController;
import com.valmenex.termius.libtermius.sftp.IFileStreamController;
import com.valmenex.termius.libtermius.sftp.IReadFileCallback;
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback;

import java.util.List;

/**
 * Stand-in for the terminal library's base of a file panel transport (SFTP, local, S3 bucket):
 * the operations the panel calls, each answering through the listener or callback it is given.
 */
public abstract class FileSystemSessionTransport {

    public abstract void connect();

    public abstract void disconnect();

    public abstract void dispose();

    public abstract boolean isConnected();

    public abstract TransportLogger getLogger();

    public abstract Bucket getS3Bucket();

    public abstract AmazonS3Client getS3Client();

    public abstract String getCurrentPath();

    public abstract void requestHomePath(OnLibTermiusSftpSessionActionListener listener);

    public abstract void changePath(String path, OnLibTermiusSftpSessionActionListener listener);

    public abstract void listPath(SortType sortType, List<FileSystemEntry> fileSystemEntries, String path,
                                  OnLibTermiusSftpSessionActionListener listener);

    public abstract void makeDirectory(String path, OnLibTermiusSftpSessionActionListener listener);

    public abstract void rename(String path, String newPath, OnLibTermiusSftpSessionActionListener listener);

    public abstract void remove(String path, boolean isDirectory, OnLibTermiusSftpSessionActionListener listener);

    public abstract void changeMode(String path, int mode, OnLibTermiusSftpSessionActionListener listener);

    public abstract void getGetSizeFileModels(boolean includeSubfolders, String path,
                                              List<FileSystemEntry> fileSystemEntries,
                                              OnLibTermiusSftpSessionActionListener listener);

    public abstract void getPutSizeFileModels(String path, List<FileSystemEntry> fileSystemEntries);

    public abstract List<FileSystemEntry> prepareListFilesForUpload(String path, List<FileSystemEntry> fileSystemEntries);

    public abstract void prepareListForDeleteAndGet(boolean isDeleteMode, boolean isGetMode, String absPath,
                                                    List<FileSystemEntry> fileSystemEntries,
                                                    OnLibTermiusSftpSessionActionListener listener);

    public abstract void transferDirectory(int direction, boolean overwrite, String path,
                                           OnLibTermiusSftpSessionActionListener listener);

    public abstract void transferFile(int direction, String absoluteSourcePath, String sourcePath,
                                      String destinationPath, boolean overwrite, boolean isDirectory,
                                      SftpManager srcManager, SftpManager dstManager,
                                      SftpProgressMonitor sftpProgressMonitor,
                                      OnLibTermiusSftpSessionActionListener listener);

    public abstract void cancelTransferring();

    public abstract IFileStreamController getFileReader(String path, IReadFileCallback callback);

    public abstract IFileStreamController getFileWriter(String path, int mode, IWriteFileCallback callback);

    public abstract void fetchStorageClass(String absolutePathSrc, StorageClassController.StorageClassCallback callback);

    public abstract void changeStorageClass(String absPath, StorageClass storageClass,
                                            StorageClassController.StorageClassCallback callback);
}
