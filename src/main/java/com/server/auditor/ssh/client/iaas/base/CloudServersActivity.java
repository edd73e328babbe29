/*
 * Reads the provider's credentials from one of two forms chosen by the intent action and fetches
 * the server list on a background thread. Each server with a public address is saved as a new SSH
 * host through HostManager. Both providers are reduced to the same {name, address} pairs, so the
 * import loop never knows which one it got. Any exception on the worker thread is shown as the
 * first field's error and re-enables the import button.
 */
package com.server.auditor.ssh.client.iaas.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.http.HttpMethodName;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.groupmanager.HostManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The cloud servers import screen ("action_aws", "action_do"), opened from the profile's import
 * rows: lists the account's servers (EC2 DescribeInstances signed with Signature V4, or the
 * DigitalOcean droplets with the token) and saves each as a host, then returns RESULT_OK with a
 * "message". The providers' base URLs are the settings "aws_server_url" / "do_server_url".
 */
public class CloudServersActivity extends AppCompatActivity {

    /**
     * Three fields for AWS (access key, secret key, region) or one token field for DigitalOcean.
     * startImport tells the providers apart by this length.
     */
    private EditText[] fields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any action other than action_aws opens the DigitalOcean form.
        boolean aws = "action_aws".equals(getIntent().getAction());
        setContentView(aws ? R.layout.cloud_servers_aws_activity : R.layout.cloud_servers_do_activity);
        fields = aws ? new EditText[]{findViewById(R.id.editForAccessKey), findViewById(R.id.editForSecretKey),
                findViewById(R.id.editForRegion)} : new EditText[]{findViewById(R.id.editForAccessToken)};
        findViewById(R.id.import_button).setOnClickListener(v -> startImport());
    }

    private void startImport() {
        String[] values = new String[fields.length];
        boolean filled = true;
        // Every empty field gets its own error, not just the first, before the import stops.
        for (int i = 0; i < fields.length; i++) {
            values[i] = fields[i].getText().toString().trim();
            if (values[i].isEmpty()) {
                fields[i].setError(getString(R.string.cloud_servers_field_required));
                filled = false;
            }
        }
        if (!filled) {
            return;
        }
        // Stays disabled during the request so a second tap can't start another import; only the
        // failure path turns it back on.
        findViewById(R.id.import_button).setEnabled(false);
        new Thread(() -> {
            try {
                List<String[]> servers = values.length == 3
                        ? awsServers(values[0], values[1], values[2]) : digitalOceanServers(values[0]);
                // The host manager comes from the app's factory and is tied to its sync manager.
                HostManager manager = SAFactory.getInstance().createHostManager(SAFactory.getInstance().getSyncManager());
                int imported = 0;
                for (String[] server : servers) {
                    // Servers without a public address are skipped and not counted.
                    if (server[1] != null) {
                        // The name becomes the alias and the address the host, with default SSH
                        // settings, no group and no jump hosts.
                        manager.saveHost(new Host(server[1], server[0], new SshProperties(), null, null, null, false),
                                new ChainingHost(), new ArrayList<>());
                        imported++;
                    }
                }
                // The message is built on the worker thread; the result, finish and view changes
                // go through runOnUiThread.
                String message = getString(R.string.cloud_servers_imported, imported);
                runOnUiThread(() -> {
                    setResult(RESULT_OK, new Intent().putExtra("message", message));
                    finish();
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    // The first field carries the error whichever provider failed, for example an
                    // AWS Message or a DigitalOcean message.
                    fields[0].setError(e.getMessage());
                    findViewById(R.id.import_button).setEnabled(true);
                });
            }
        }).start();
    }

    private static String setting(String key, int defaultId) {
        // A stored setting overrides the bundled default string.
        return TermiusStorage.getInstance().getPreferences()
                .getString(key, TermiusApplication.getTermiusAppContext().getString(defaultId));
    }

    // Each instance as {name, public address}; the answer's error message is thrown.
    private static List<String[]> awsServers(String keyId, String secret, String region) throws Exception {
        // The AWS SDK's request and signer only compute the Signature V4 headers, and OkHttp sends
        // the request.
        DefaultRequest<Void> request = new DefaultRequest<>("ec2");
        request.setHttpMethod(HttpMethodName.GET);
        request.setEndpoint(URI.create(setting("aws_server_url", R.string.aws_server_url)));
        request.addParameter("Action", "DescribeInstances");
        request.addParameter("Version", "2016-11-15");
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName("ec2");
        signer.setRegionName(region);
        signer.sign(request, new BasicAWSCredentials(keyId, secret));
        // Signing happens before this, so the query parameters and headers sent are exactly the
        // ones that were signed.
        HttpUrl.Builder url = HttpUrl.get(request.getEndpoint().toString()).newBuilder();
        for (Map.Entry<String, String> parameter : request.getParameters().entrySet()) {
            url.addQueryParameter(parameter.getKey(), parameter.getValue());
        }
        String body;
        // The response is closed by try-with-resources. The body is read whatever the status,
        // since an error answer carries its Message in the same XML.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url.build())
                .headers(Headers.of(request.getHeaders())).build()).execute()) {
            body = response.body().string();
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(body));
        List<String[]> servers = new ArrayList<>();
        String[] server = null;
        String key = null;
        // The answer is walked tag by tag, not by structure. Each instanceId starts a new server
        // with no address, and later ipAddress and Name values fill in the latest one.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "instanceId":
                    // The instance id serves as the name until a Name tag replaces it.
                    server = new String[]{parser.nextText(), null};
                    servers.add(server);
                    break;
                case "ipAddress":
                    server[1] = parser.nextText();
                    break;
                case "key":
                    // Remembered so that a following value tag counts as the name only after key
                    // Name. For example, key Name then value web-1 gives web-1.
                    key = parser.nextText();
                    break;
                case "value":
                    if ("Name".equals(key)) {
                        server[0] = parser.nextText();
                    }
                    break;
                case "Message":
                    throw new IOException(parser.nextText());
            }
        }
        return servers;
    }

    // Each droplet as {name, public IPv4 address}; the answer's error message is thrown.
    private static List<String[]> digitalOceanServers(String token) throws IOException {
        // The setting has to end with a slash, because v2/droplets is appended directly.
        Request request = new Request.Builder().url(setting("do_server_url", R.string.do_server_url) + "v2/droplets")
                .header("Authorization", "Bearer " + token).build();
        JsonObject answer;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The body is parsed before the status check so that an error answer's message can be
            // thrown.
            answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (!response.isSuccessful()) {
                throw new IOException(answer.get("message").getAsString());
            }
        }
        List<String[]> servers = new ArrayList<>();
        // Each droplet keeps its name, and server[1] stays null without a public v4 network, so
        // the import skips it.
        for (JsonElement droplet : answer.getAsJsonArray("droplets")) {
            String[] server = {droplet.getAsJsonObject().get("name").getAsString(), null};
            for (JsonElement v4 : droplet.getAsJsonObject().getAsJsonObject("networks").getAsJsonArray("v4")) {
                // With several public addresses the last one wins.
                if ("public".equals(v4.getAsJsonObject().get("type").getAsString())) {
                    server[1] = v4.getAsJsonObject().get("ip_address").getAsString();
                }
            }
            servers.add(server);
        }
        return servers;
    }
}
