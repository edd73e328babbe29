/*
 * Groups the callback through which a transport reports a storage class back: fetched with the
 * class, or failed with nothing.
 */
package com.server.auditor.ssh.client.sftp;

import com.amazonaws.services.s3.model.StorageClass;

/**
 * The storage class of an S3 object in the file panel.
 */
public class StorageClassController {

    /** The answer of a transport asked for, or to change, an object's storage class. */
    public interface StorageClassCallback {
        void onStorageClassFetched(StorageClass storageClass);

        void onStorageClassFailed();
    }
}
