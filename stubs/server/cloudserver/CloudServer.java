/*
 * Serves both cloud listings from the one fixed name=address list, each behind a single hard-coded
 * credential; how it falls short of the real services is noted where it does.
 */
package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the two cloud APIs the host import calls, which can't be had here: EC2's Query API
 * (GET / with Action=DescribeInstances, Signature V4 checked against the one key id and secret it
 * was given, answered with DescribeInstancesResponse XML) and DigitalOcean's v2 droplets list
 * (GET /v2/droplets with the one bearer token it was given, answered as the API's JSON). Both
 * list the same servers, given at start as name=address. In memory, on 127.0.0.1. Start it with
 * `java -cp ... cloudserver.CloudServer port keyId secret token name=address...` (README) or from
 * a test.
 */
public final class CloudServer {

    private static final Pattern AUTHORIZATION = Pattern.compile(
            "AWS4-HMAC-SHA256 Credential=([^/]+)/([^,]+), SignedHeaders=([^,]+), Signature=(\\w+)");

    private final HttpServer http;
    private final String keyId, secret, token;
    private final String[] servers;

    public CloudServer(int port, String keyId, String secret, String token, String... servers) throws IOException {
        this.keyId = keyId;
        this.secret = secret;
        this.token = token;
        this.servers = servers;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(Integer.parseInt(args[0]), args[1], args[2], args[3],
                Arrays.copyOfRange(args, 4, args.length));
        server.start();
        System.out.println("Cloud server on " + server.url());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        // Real EC2 also accepts Query API requests sent by POST, but here every method other than
        // GET gets 405.
        if (!"GET".equals(ex.getRequestMethod())) {
            send(ex, 405, "");
        } else if (path.equals("/v2/droplets")) {
            if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, "{\"id\":\"unauthorized\",\"message\":\"Unable to authenticate you.\"}");
                return;
            }
            JsonArray droplets = new JsonArray();
            for (int i = 0; i < servers.length; i++) {
                String[] server = servers[i].split("=", 2);
                JsonObject v4 = new JsonObject();
                v4.addProperty("ip_address", server[1]);
                v4.addProperty("type", "public");
                JsonObject networks = new JsonObject();
                networks.add("v4", new JsonArray());
                networks.getAsJsonArray("v4").add(v4);
                JsonObject droplet = new JsonObject();
                droplet.addProperty("id", i + 1);
                droplet.addProperty("name", server[0]);
                droplet.add("networks", networks);
                droplets.add(droplet);
            }
            JsonObject answer = new JsonObject();
            answer.add("droplets", droplets);
            send(ex, 200, answer.toString());
        } else if (path.equals("/") && query != null) {
            Matcher auth = AUTHORIZATION.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
            if (!auth.matches() || !auth.group(1).equals(keyId)) {
                send(ex, 401, error("AuthFailure", "AWS was not able to validate the provided access credentials"));
            } else if (!auth.group(4).equals(signature(ex, query, auth.group(2), auth.group(3)))) {
                send(ex, 403, error("SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided."));
            } else if (!Arrays.asList(query.split("&")).contains("Action=DescribeInstances")) {
                send(ex, 400, error("InvalidAction", "The action or operation requested is invalid."));
            } else {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<DescribeInstancesResponse xmlns=\"http://ec2.amazonaws.com/doc/2016-11-15/\">"
                        + "<requestId>1</requestId><reservationSet>");
                for (int i = 0; i < servers.length; i++) {
                    String[] server = servers[i].split("=", 2);
                    // Each instance has only an id, an address and a Name tag, far fewer fields
                    // than EC2 returns, such as its state.
                    xml.append("<item><reservationId>r-").append(i + 1).append("</reservationId><instancesSet><item>")
                            .append("<instanceId>i-").append(i + 1).append("</instanceId><ipAddress>").append(server[1])
                            .append("</ipAddress><tagSet><item><key>Name</key><value>").append(server[0])
                            .append("</value></item></tagSet></item></instancesSet></item>");
                }
                send(ex, 200, xml.append("</reservationSet></DescribeInstancesResponse>").toString());
            }
        } else {
            send(ex, 404, "");
        }
    }

    private static String error(String code, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response><Errors><Error><Code>" + code + "</Code><Message>"
                + message + "</Message></Error></Errors><RequestID>1</RequestID></Response>";
    }

    // Signature V4 of the request as the client signed it: the signed headers, the sorted query and
    // the empty body's hash, under the key derived from the secret for the credential's scope.
    private String signature(HttpExchange ex, String query, String scope, String signedHeaders) {
        StringBuilder canonical = new StringBuilder(ex.getRequestMethod()).append('\n')
                .append(ex.getRequestURI().getRawPath()).append('\n');
        String[] parameters = query.split("&");
        Arrays.sort(parameters);
        canonical.append(String.join("&", parameters)).append('\n');
        for (String header : signedHeaders.split(";")) {
            canonical.append(header).append(':').append(ex.getRequestHeaders().getFirst(header).trim()).append('\n');
        }
        canonical.append('\n').append(signedHeaders).append('\n').append(hex(sha256("")));
        String toSign = "AWS4-HMAC-SHA256\n" + ex.getRequestHeaders().getFirst("X-Amz-Date") + "\n" + scope + "\n"
                + hex(sha256(canonical.toString()));
        byte[] key = ("AWS4" + secret).getBytes(StandardCharsets.UTF_8);
        for (String part : scope.split("/")) {
            key = hmac(key, part);
        }
        return hex(hmac(key, toSign));
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/xml");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
