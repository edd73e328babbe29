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
import java.util.Collections;
import java.util.List;

/**
 * The S3 bucket file panel's transport on a local S3Proxy (in memory, 127.0.0.1), run as the
 * panel runs it: each operation in turn, printing what comes back. Run it with the README's
 * command; it is no test.
 */
public class S3Example extends S3TestBase {

    @Test
    public void run() throws Exception {
        System.out.println("bucket " + transport.getS3Bucket().getName() + " on " + proxy.getPort());
        for (String path : new String[]{"/", "/docs", "/docs/old"}) {
            System.out.println("ls " + path + ": " + list(path));
        }
        AwsS3FileSystemSessionTransport missing = new AwsS3FileSystemSessionTransport(client, new Bucket("missing"));
        missing.listPath(SortType.NAME, new ArrayList<>(), "/", this);
        System.out.println("ls of bucket missing, error: " + await("error"));

        list("/");
        transport.getGetSizeFileModels(true, "/", Collections.singletonList(folder("docs")), this);
        System.out.println("size of docs/: " + await("size"));
        transport.fetchStorageClass("/a.txt", this);
        System.out.println("storage class of a.txt: " + await("class"));
        list("/docs");
        transport.getGetSizeFileModels(true, "/docs", Collections.singletonList(folder("old")), this);
        System.out.println("size of docs/old/ from docs: " + await("size"));

        File local = File.createTempFile("upload", ".txt");
        Files.write(local.toPath(), "uploaded bytes".getBytes());
        SftpProgressMonitor monitor = new SftpProgressMonitor() { };
        transport.transferFile(0, local.getPath(), local.getName(), "/docs/up.txt", true, false,
                null, new SftpManager(transport, true), monitor, this);
        System.out.println("upload " + local + " to docs/up.txt, direction " + await("transferred"));
        list("/docs");
        for (FileSystemEntry entry : listed) {
            System.out.println("  " + entry.getLongName() + " " + entry.getName());
        }
        File back = File.createTempFile("download", ".txt");
        transport.transferFile(0, "/docs/up.txt", "up.txt", back.getPath(), true, false,
                new SftpManager(transport, true), null, monitor, this);
        System.out.println("download to " + back + ", direction " + await("transferred") + ": "
                + new String(Files.readAllBytes(back.toPath())));

        list("/");
        transport.makeDirectory("/new", this);
        System.out.println("mkdir new: '" + await("mkdir") + "', ls /: " + list("/"));
        transport.rename("/a.txt", "/z.txt", this);
        System.out.println("rename a.txt z.txt: '" + await("rename") + "', ls /: " + list("/"));
        transport.prepareListForDeleteAndGet(true, false, "/", Collections.singletonList(folder("docs")), this);
        for (FileSystemEntry entry : this.<List<FileSystemEntry>>await("prepared")) {
            transport.remove("/" + entry.getName(), entry.isDirectory(), this);
            System.out.println("rm " + entry.getName() + ": '" + await("rm") + "'");
        }
        System.out.println("ls /: " + list("/"));
    }
}
