/*
 * Gives each subclass a live S3 endpoint and a transport bound to a seeded bucket, with answers
 * recorded by callback name. The setup runs in order: start the in-memory proxy on a free port,
 * wait until it has started, point an SDK client at it, seed the bucket, and connect the
 * transport. Teardown disconnects before the proxy stops. Jobs are asynchronous: a single dynamic
 * proxy stands for both callback interfaces and stores each call's arguments in a map, and await
 * spins the main looper until the named entry shows up, then takes it out.
 */
package transport.aws.s3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.terminal.core.transport.sftp.entries.FileSystemEntry;
import app.terminal.core.transport.sftp.sorting.SortType;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.logging.LogFactory;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.sftp.StorageClassController.StorageClassCallback;
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.TransientApiMetadata;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts S3Proxy with its in-memory store on 127.0.0.1, makes the SDK's client for it and a bucket
 * holding a.txt, docs/b.txt and docs/old/c.txt, and the transport on that bucket. The listener
 * and storage class callback keep each answer's arguments by the name of the call; await runs
 * the main looper until one comes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class S3TestBase {

    protected S3Proxy proxy;
    protected AmazonS3Client client;
    protected AwsS3FileSystemSessionTransport transport;
    /**
     * Holds the entries from the last list call, so tests can read sizes or long names without
     * listing again.
     */
    protected List<FileSystemEntry> listed;
    /**
     * Keeps only the latest arguments for each callback name. A second answer of the same name
     * overwrites one that was never awaited.
     */
    private final Map<String, Object[]> answers = new HashMap<>();
    /**
     * Every method of either interface lands here. Missing arguments are stored as an empty array,
     * so await can always index into the result.
     */
    private final Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{OnLibTermiusSftpSessionActionListener.class, StorageClassCallback.class},
            (proxy, method, args) -> answers.put(method.getName(), args == null ? new Object[0] : args));
    protected final OnLibTermiusSftpSessionActionListener listener = (OnLibTermiusSftpSessionActionListener) recorder;
    protected final StorageClassCallback storageClass = (StorageClassCallback) recorder;

    @Before
    public void startProxy() throws Exception {
        LogFactory.setLevel(LogFactory.Level.ERROR);
        BlobStoreContext store = ContextBuilder.newBuilder(new TransientApiMetadata()).build(BlobStoreContext.class);
        // Port 0 lets the system pick a free port, which is read back from the proxy below. The
        // proxy accepts both signature versions with the same identity pair the client uses.
        proxy = S3Proxy.builder().blobStore(store.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "local-identity", "local-credential").build();
        proxy.start();
        // Polls every 10 milliseconds until the proxy reports STARTED, with no time limit.
        while (!"STARTED".equals(proxy.getState())) {
            Thread.sleep(10);
        }
        // The region is only used for signing, because the endpoint is replaced with the local
        // proxy on the next line.
        client = new AmazonS3Client(new BasicAWSCredentials("local-identity", "local-credential"),
                Region.getRegion(Regions.US_EAST_1));
        client.setEndpoint("http://127.0.0.1:" + proxy.getPort());
        // Path-style access puts the bucket in the URL path, since a bucket subdomain cannot be
        // added to a bare IP address.
        client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        Bucket bucket = client.createBucket("files");
        // The contents are 1, 2 and 4 bytes long, and the size tests sum these numbers.
        client.putObject("files", "a.txt", "a");
        client.putObject("files", "docs/b.txt", "bb");
        client.putObject("files", "docs/old/c.txt", "cccc");
        transport = new AwsS3FileSystemSessionTransport(client, bucket);
        // Subclass tests use the transport already connected.
        transport.connect();
    }

    @After
    public void stopProxy() throws Exception {
        transport.disconnect();
        proxy.stop();
    }

    // Changes to the folder and lists it as the panel does: folders end with "/".
    @SuppressWarnings("unchecked")
    protected List<String> list(String path) throws InterruptedException {
        transport.changePath(path, listener);
        transport.listPath(SortType.NAME, new ArrayList<>(), (String) await("onGetPathRequestFinished")[0], listener);
        listed = (List<FileSystemEntry>) await("onLsRequestFinished")[0];
        List<String> names = new ArrayList<>();
        for (FileSystemEntry entry : listed) {
            names.add(entry.getName() + (entry.isDirectory() ? "/" : ""));
        }
        return names;
    }

    protected static FileSystemEntry folder(String name) {
        // Describes a folder by its name only, as the size and delete requests need it.
        return new FileSystemEntry(name, "", 0, true, 0);
    }

    // Runs the main looper until the answer of that name comes, and takes its arguments.
    protected Object[] await(String name) throws InterruptedException {
        // Tries up to 1000 times, 10 milliseconds apart, so the wait is about 10 seconds plus the
        // time spent idling. A missing answer fails with its name, and the answer is removed so
        // that the next await of the same name waits for a fresh one.
        for (int i = 0; i < 1000 && !answers.containsKey(name); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer " + name, answers.containsKey(name));
        return answers.remove(name);
    }
}
