package transport.aws.s3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.terminal.core.transport.sftp.entries.FileSystemEntry;
import app.terminal.core.transport.sftp.sorting.SortType;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.logging.LogFactory;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.sftp.StorageClassController;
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

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts S3Proxy with its in-memory store on 127.0.0.1, makes the SDK's client for it and a bucket
 * holding a.txt, docs/b.txt and docs/old/c.txt, and the transport on that bucket. The transport's
 * answers are kept by the name of the listener call; the main looper runs until one comes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class S3TestBase implements OnLibTermiusSftpSessionActionListener,
        StorageClassController.StorageClassCallback {

    protected S3Proxy proxy;
    protected AmazonS3Client client;
    protected AwsS3FileSystemSessionTransport transport;
    protected List<FileSystemEntry> listed;
    private final Map<String, Object> answers = new HashMap<>();

    @Before
    public void startProxy() throws Exception {
        LogFactory.setLevel(LogFactory.Level.ERROR);
        BlobStoreContext store = ContextBuilder.newBuilder(new TransientApiMetadata()).build(BlobStoreContext.class);
        proxy = S3Proxy.builder().blobStore(store.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "local-identity", "local-credential").build();
        proxy.start();
        while (!"STARTED".equals(proxy.getState())) {
            Thread.sleep(10);
        }
        client = new AmazonS3Client(new BasicAWSCredentials("local-identity", "local-credential"),
                Region.getRegion(Regions.US_EAST_1));
        client.setEndpoint("http://127.0.0.1:" + proxy.getPort());
        client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        Bucket bucket = client.createBucket("files");
        client.putObject("files", "a.txt", "a");
        client.putObject("files", "docs/b.txt", "bb");
        client.putObject("files", "docs/old/c.txt", "cccc");
        transport = new AwsS3FileSystemSessionTransport(client, bucket);
        transport.connect();
    }

    @After
    public void stopProxy() throws Exception {
        transport.disconnect();
        proxy.stop();
    }

    // Changes to the folder and lists it as the panel does: folders end with "/".
    protected List<String> list(String path) throws InterruptedException {
        transport.changePath(path, this);
        transport.listPath(SortType.NAME, new ArrayList<>(), await("path"), this);
        listed = await("ls");
        List<String> names = new ArrayList<>();
        for (FileSystemEntry entry : listed) {
            names.add(entry.getName() + (entry.isDirectory() ? "/" : ""));
        }
        return names;
    }

    protected static FileSystemEntry folder(String name) {
        return new FileSystemEntry(name, "", 0, true, 0);
    }

    // Runs the main looper until the answer of that name comes, and takes it.
    @SuppressWarnings("unchecked")
    protected <T> T await(String name) throws InterruptedException {
        for (int i = 0; i < 1000 && !answers.containsKey(name); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer " + name, answers.containsKey(name));
        return (T) answers.remove(name);
    }

    @Override
    public void onLsRequestFinished(List<FileSystemEntry> entries, String error) {
        answers.put("ls", entries);
    }

    @Override
    public void onGetPathRequestFinished(String path) {
        answers.put("path", path);
    }

    @Override
    public void onGetHomePathRequestFinished(String path) {
        answers.put("home", path);
    }

    @Override
    public void onMkDirRequestFinished(String error) {
        answers.put("mkdir", error);
    }

    @Override
    public void onRenameRequestFinished(String error) {
        answers.put("rename", error);
    }

    @Override
    public void onRmRequestFinished(String error, String path) {
        answers.put("rm", error);
    }

    @Override
    public void onRmDirRequestFinished(String error, String path, View.OnClickListener action) {
        answers.put("rm", error);
    }

    @Override
    public void onFilesListPrepared(boolean isDeleteMode, boolean isGetMode, String path, List<FileSystemEntry> entries) {
        answers.put("prepared", entries);
    }

    @Override
    public void onRequestSizeExecuted(boolean includeSubfolders, String path, long size) {
        answers.put("size", size);
    }

    @Override
    public void onFileTransferred(int direction, boolean overwrite) {
        answers.put("transferred", direction);
    }

    @Override
    public void onError(int code) {
        answers.put("error", code);
    }

    @Override
    public void onStorageClassFetched(StorageClass storageClass) {
        answers.put("class", storageClass);
    }

    @Override
    public void onStorageClassFailed() {
        answers.put("class", "failed");
    }
}
