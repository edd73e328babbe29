/*
 * Runs the bucket panel's transport jobs in the order the panel runs them, on the store seeded by
 * S3TestBase, and prints each answer instead of asserting it. The order is: list three levels,
 * list a bucket that does not exist, sum folder sizes, fetch a storage class, upload and list with
 * long names, download, then mkdir, rename and delete docs. Each step waits for its callback by
 * name before the next one starts.
 */
package transport.aws.s3;

import app.terminal.core.transport.sftp.entries.FileSystemEntry;
import app.terminal.core.transport.sftp.sorting.SortType;
import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.sftp.SftpProgressMonitor;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The S3 bucket file panel's transport on a local S3Proxy (in memory, 127.0.0.1), run as the
 * panel runs it: each operation in turn, printing what comes back. Run it with the README's
 * command; it is no test.
 */
public class S3Example extends S3TestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        // Prints the bucket name and the endpoint set on the client in the base class.
        System.out.println("bucket " + transport.getS3Bucket().getName() + " on " + client.getEndpoint());
        for (String path : new String[]{"/", "/docs", "/docs/old"}) {
            System.out.println("ls " + path + ": " + list(path));
        }
        // The bucket "missing" was never created, so all onError arguments are printed.
        new AwsS3FileSystemSessionTransport(client, new Bucket("missing"))
                .listPath(SortType.NAME, new ArrayList<>(), "/", listener);
        System.out.println("ls of the bucket 'missing': onError" + Arrays.toString(await("onError")));

        list("/");
        // Sizes come back as the third argument of onRequestSizeExecuted, for docs and then for
        // old inside docs.
        transport.getGetSizeFileModels(true, "/", Collections.singletonList(folder("docs")), listener);
        System.out.println("size of docs/: " + await("onRequestSizeExecuted")[2]);
        transport.fetchStorageClass("/a.txt", storageClass);
        System.out.println("storage class of a.txt: " + await("onStorageClassFetched")[0]);
        list("/docs");
        transport.getGetSizeFileModels(true, "/docs", Collections.singletonList(folder("old")), listener);
        System.out.println("size of old/ in docs: " + await("onRequestSizeExecuted")[2]);

        File local = File.createTempFile("upload", ".txt");
        Files.write(local.toPath(), "uploaded bytes".getBytes());
        SftpManager bucket = new SftpManager(transport, true);
        SftpProgressMonitor monitor = new SftpProgressMonitor() { };
        // Upload: the source manager is null and the bucket manager receives the file at
        // /docs/up.txt.
        transport.transferFile(0, local.getPath(), local.getName(), "/docs/up.txt", true, false, null, bucket, monitor, listener);
        System.out.println("upload " + local + " to docs/up.txt: onFileTransferred" + Arrays.toString(await("onFileTransferred")));
        System.out.println("ls -l /docs:");
        list("/docs");
        // Prints each entry of the last listing with its long name, which the transport builds,
        // next to its plain name.
        for (FileSystemEntry entry : listed) {
            System.out.println("  " + entry.getLongName() + " " + entry.getName());
        }
        File back = File.createTempFile("download", ".txt");
        // Download reverses the roles, then reads back and prints the file's content.
        transport.transferFile(0, "/docs/up.txt", "up.txt", back.getPath(), true, false, bucket, null, monitor, listener);
        System.out.println("download docs/up.txt to " + back + ": onFileTransferred" + Arrays.toString(await("onFileTransferred"))
                + ", content '" + new String(Files.readAllBytes(back.toPath())) + "'");

        transport.makeDirectory("/new", listener);
        // An empty error string means the step succeeded; the root listing after it shows the
        // result.
        System.out.println("mkdir new: error '" + await("onMkDirRequestFinished")[0] + "', ls /: " + list("/"));
        transport.rename("/a.txt", "/z.txt", listener);
        System.out.println("rename a.txt z.txt: error '" + await("onRenameRequestFinished")[0] + "', ls /: " + list("/"));
        // Delete of docs is expanded into its entries first, and each entry is removed by path,
        // waiting for the callback that matches folder or file.
        transport.prepareListForDeleteAndGet(true, false, "/", Collections.singletonList(folder("docs")), listener);
        for (FileSystemEntry entry : (List<FileSystemEntry>) await("onFilesListPrepared")[3]) {
            transport.remove("/" + entry.getName(), entry.isDirectory(), listener);
            String answer = entry.isDirectory() ? "onRmDirRequestFinished" : "onRmRequestFinished";
            System.out.println("rm " + entry.getName() + ": error '" + await(answer)[0] + "'");
        }
        // The final listing shows what is left after mkdir, rename and delete.
        System.out.println("ls /: " + list("/"));
    }
}
