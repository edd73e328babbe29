/*
 * Each startTransfer call starts one thread that makes a single blocking S3 call and then posts
 * one listener call to the main looper: onFileTransferred on success, or onError with the
 * direction as its code on any exception, including an unsupported direction.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.S3Object;
import com.server.auditor.ssh.client.sftp.SftpProgressMonitor;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the terminal library's transfer of one file. It moves files between this device
 * and an S3 bucket (direction 7: upload, 4: download; paths absolute, keys without the leading
 * "/") on a thread of its own, and answers on the main thread; other directions report an error.
 */
public class SftpFileTransfer {

    private final int direction;
    private final String source;
    private final String destination;
    private final boolean overwrite;
    private final OnLibTermiusSftpSessionActionListener listener;
    private final AmazonS3Client client;
    private final Bucket bucket;

    public SftpFileTransfer(int direction, String absoluteSourcePath, String sourcePath, String destinationPath,
                            boolean overwrite, SftpManager srcManager, SftpManager dstManager,
                            SftpProgressMonitor monitor, OnLibTermiusSftpSessionActionListener listener,
                            AmazonS3Client client, Bucket bucket) {
        this.direction = direction;
        this.source = absoluteSourcePath;
        this.destination = destinationPath;
        this.overwrite = overwrite;
        this.listener = listener;
        this.client = client;
        this.bucket = bucket;
    }

    public void startTransfer() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                if (direction == 7) {
                    client.putObject(bucket.getName(), destination.replaceFirst("^/+", ""), new File(source));
                } else if (direction == 4) {
                    S3Object object = client.getObject(bucket.getName(), source.replaceFirst("^/+", ""));
                    try (InputStream in = object.getObjectContent()) {
                        Files.copy(in, new File(destination).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                } else {
                    throw new UnsupportedOperationException("direction " + direction);
                }
                main.post(() -> listener.onFileTransferred(direction, overwrite));
            } catch (Exception e) {
                main.post(() -> listener.onError(direction));
            }
        }).start();
    }
}
