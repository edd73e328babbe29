package com.valmenex.termius.libtermius.wrappers.sftp;

/** Stand-in for the terminal library's holder of one side of a transfer: its transport, and whether it is an S3 bucket. */
public class SftpManager {

    private final FileSystemSessionTransport fileSystemSession;
    private final boolean s3Manager;

    public SftpManager(FileSystemSessionTransport fileSystemSession, boolean s3Manager) {
        this.fileSystemSession = fileSystemSession;
        this.s3Manager = s3Manager;
    }

    public FileSystemSessionTransport getFileSystemSession() {
        return fileSystemSession;
    }

    public boolean isS3Manager() {
        return s3Manager;
    }
}
