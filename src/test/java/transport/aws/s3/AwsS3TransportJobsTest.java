/*
 * Drives the S3 bucket transport end to end: listing a prefix-based tree, making, renaming and
 * deleting entries, summing folder sizes, reading and changing storage class, and moving a file up
 * and back. Each job is started on the transport, and its result is read from the listener
 * callback named in await, whose returned array holds that callback's arguments by position. As
 * the first listings show, the bucket starts with the keys a.txt, docs/b.txt and docs/old/c.txt.
 */
package transport.aws.s3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.terminal.core.transport.sftp.entries.FileSystemEntry;
import app.terminal.core.transport.sftp.sorting.SortType;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.sftp.SftpProgressMonitor;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The S3 bucket file panel's jobs through its transport, against S3Proxy (see S3TestBase). */
public class AwsS3TransportJobsTest extends S3TestBase {

    @Test
    public void listsFoldersOfKeysAndReportsAMissingBucket() throws Exception {
        // A folder appears as its prefix with a trailing slash, one level below the listed path,
        // so docs/old/c.txt shows only when listing /docs/old.
        assertEquals(Arrays.asList("docs/", "a.txt"), list("/"));
        assertEquals(Arrays.asList("old/", "b.txt"), list("/docs"));
        assertEquals(Collections.singletonList("c.txt"), list("/docs/old"));

        // Listing a bucket that does not exist fails through onError rather than producing a
        // listing, and the error's first argument is -1.
        new AwsS3FileSystemSessionTransport(client, new Bucket("missing"))
                .listPath(SortType.NAME, new ArrayList<>(), "/", listener);
        assertEquals(-1, await("onError")[0]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void makesADirectoryRenamesAndDeletesAFolder() throws Exception {
        // An empty string as the first argument of each finish callback marks success here.
        transport.makeDirectory("/new", listener);
        assertEquals("", await("onMkDirRequestFinished")[0]);
        transport.rename("/a.txt", "/z.txt", listener);
        assertEquals("", await("onRenameRequestFinished")[0]);
        assertEquals(Arrays.asList("docs/", "new/", "z.txt"), list("/"));

        // Deleting a folder takes two steps: the prepare call expands the chosen docs folder into
        // entries, found at callback argument 3, and each entry is then removed by path, with the
        // rmdir or rm callback chosen by its directory flag.
        transport.prepareListForDeleteAndGet(true, false, "/", Collections.singletonList(folder("docs")), listener);
        for (FileSystemEntry entry : (List<FileSystemEntry>) await("onFilesListPrepared")[3]) {
            transport.remove("/" + entry.getName(), entry.isDirectory(), listener);
            assertEquals("", await(entry.isDirectory() ? "onRmDirRequestFinished" : "onRmRequestFinished")[0]);
        }
        List<String> keys = new ArrayList<>();
        // Reading the files bucket directly with the S3 client confirms that no docs key remains,
        // rather than only that the listing hides them.
        for (S3ObjectSummary summary : client.listObjects("files").getObjectSummaries()) {
            keys.add(summary.getKey());
        }
        assertEquals(Arrays.asList("new/", "z.txt"), keys);
    }

    @Test
    public void sumsTheSizesInFoldersAndReportsTheStorageClass() throws Exception {
        list("/");
        // The size for docs, read from argument 2, is 6 bytes, which covers old's 4 bytes as well.
        transport.getGetSizeFileModels(true, "/", Collections.singletonList(folder("docs")), listener);
        assertEquals(6L, await("onRequestSizeExecuted")[2]);
        // Storage class is read and changed through the separate storageClass listener, not the
        // file listener.
        transport.fetchStorageClass("/a.txt", storageClass);
        assertEquals(StorageClass.Standard, await("onStorageClassFetched")[0]);
        // A key that isn't there can't change class, and the caller hears so.
        transport.changeStorageClass("/gone.txt", StorageClass.Glacier, storageClass);
        await("onStorageClassFailed");

        list("/docs");
        transport.getGetSizeFileModels(true, "/docs", Collections.singletonList(folder("old")), listener);
        assertEquals(4L, await("onRequestSizeExecuted")[2]);
    }

    @Test
    public void uploadsAndDownloadsAFile() throws Exception {
        File local = File.createTempFile("upload", ".txt");
        Files.write(local.toPath(), "uploaded".getBytes());
        // The transport wrapped as an SftpManager is the bucket side: it is the destination
        // manager on upload and the source on download, with null for the local side.
        SftpManager bucket = new SftpManager(transport, true);
        SftpProgressMonitor monitor = new SftpProgressMonitor() { };
        transport.transferFile(0, local.getPath(), local.getName(), "/docs/up.txt", true, false, null, bucket, monitor, listener);
        assertEquals(7, await("onFileTransferred")[0]);
        list("/docs");
        // The upload is third in the docs listing, after old/ and b.txt, and its size of 8 matches
        // the eight bytes of "uploaded".
        assertEquals(8, listed.get(2).getSize());

        File back = File.createTempFile("download", ".txt");
        transport.transferFile(0, "/docs/up.txt", "up.txt", back.getPath(), true, false, bucket, null, monitor, listener);
        assertEquals(4, await("onFileTransferred")[0]);
        // Comparing bytes shows the content survived both directions unchanged.
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(back.toPath()));
    }
}
