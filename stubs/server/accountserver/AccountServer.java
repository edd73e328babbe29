package accountserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own REST API server (accounts, sync, settings, history, teams, keys) and
 * for the breached-password range API, which can't be had here. A small working replacement on
 * 127.0.0.1, in memory: it keeps accounts (password check, two-factor secret when set), issues API
 * keys and checks them on each authorised call (401 otherwise), stores each account's bulk data
 * (returned by time), settings, history, devices, personal key set and team keys, and answers
 * 490 to app versions older than the minimal one when that is set. Its paths are the ones that
 * SyncRestInterface and HaveIBeenPwnedRestInterface declare. Start it with
 * `java -cp ... accountserver.AccountServer [port]` (README) or from a test.
 */
public final class AccountServer {

    // The breached passwords it ships, with how often each was seen.
    private static final String[][] BREACHED = {
            {"123456", "37359195"}, {"password", "9545824"}, {"qwerty", "3912816"},
            {"12345678", "2938704"}, {"111111", "3093220"}, {"abc123", "1250739"},
            {"letmein", "420113"}, {"monkey", "1133922"}, {"dragon", "1130686"},
            {"iloveyou", "1788219"}, {"sunshine", "508419"}, {"password1", "2418984"},
            {"correct horse battery staple", "370"},
    };

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byKey = new HashMap<>();
    private final List<Team> teams = new ArrayList<>();
    // The sets of the bulk data, and the fields of their items that link to other items.
    private static final String[] SETS = {"group_set", "sshconfig_set", "telnetconfig_set", "host_set",
            "identity_set", "sshkeycrypt_set", "tag_set", "taghost_set", "snippet_set", "snippethost_set",
            "proxycommand_set", "pfrule_set", "portknocking_set", "chainhost_set", "knownhost_set"};
    private static final String[] LINKS = {"group", "parent_group", "ssh_config", "telnet_config", "identity",
            "ssh_key", "tag", "host", "snippet", "startup_snippet", "proxycommand", "hosts_chain"};
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final DateTimeFormatter BULK_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private String minimalVersion;
    private int nextId = 1;
    // Bulk items get ids of their own, far from the small local ids a device gives its rows.
    private int nextBulkId = 100000;
    private Instant lastBulkInstant;
    private String bulkTime;

    /** An account and all it holds. */
    public static final class Account {
        final int id;
        String username;
        String passwordSalt;
        String passwordHash;
        // The two-factor secret (Base32), and the one a set-up waits to be confirmed with.
        String otp;
        String pendingOtp;
        String salt;
        String hmacSalt;
        String planType;
        boolean emailConfirmed;
        JsonObject personalKeySet;
        JsonObject settings = new JsonObject();
        final List<JsonObject> history = new ArrayList<>();
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
        final Map<String, List<JsonObject>> bulk = new LinkedHashMap<>();
        // The ids deleted from each set, with the time each went.
        final Map<String, Map<Integer, String>> deleted = new HashMap<>();
        // The start and end of the paid or trial period, the store purchases sent in, and the
        // emails that got the team-creation instructions.
        Instant periodFrom = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        Instant periodUntil = Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS);
        final List<JsonObject> purchases = new ArrayList<>();
        final List<String> instructionsSentTo = new ArrayList<>();

        Account(int id) {
            this.id = id;
        }

        public JsonObject device(String token) {
            return devices.get(token);
        }

        public List<JsonObject> purchases() {
            return purchases;
        }

        public List<String> instructionsSentTo() {
            return instructionsSentTo;
        }

        public String planType() {
            return planType;
        }
    }

    private static final class Team {
        int id;
        String name;
        Account owner;
        final List<String> invites = new ArrayList<>();
        final Map<String, JsonObject> keys = new HashMap<>();
    }

    public AccountServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8040);
        server.start();
        System.out.println("Account server on " + server.url());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String hibpUrl() {
        return url() + "hibp/";
    }

    // Turns two-factor authentication on: calls that need it answer 487 until a code of this secret is sent.
    public synchronized void setTwoFactorSecret(String username, String secret) {
        accounts.get(username.toLowerCase()).otp = secret;
    }

    // The account's trial or paid period ends now, as time passing would end it.
    public synchronized void endPeriod(String username) {
        accounts.get(username.toLowerCase()).periodUntil = Instant.now().minusSeconds(60).truncatedTo(ChronoUnit.SECONDS);
    }

    // Apps older than this version get 490; null serves all.
    public synchronized void setMinimalVersion(String version) {
        minimalVersion = version;
    }

    public synchronized Account account(String username) {
        return accounts.get(username.toLowerCase());
    }

    // The items of one bulk set that the account holds, and its team's invited emails.
    public synchronized List<JsonObject> stored(String username, String set) {
        return account(username).bulk.getOrDefault(set, new ArrayList<>());
    }

    public synchronized List<String> invites(String username) {
        Team team = teamOf(account(username));
        return team == null ? List.of() : team.invites;
    }

    // A history entry as another device of the account would have sent it.
    public synchronized void addHistory(String username, String command, long deviceId) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", nextId++);
        entry.addProperty("command", command);
        JsonObject device = new JsonObject();
        device.addProperty("id", deviceId);
        entry.add("device", device);
        entry.addProperty("updated_at", now());
        accounts.get(username.toLowerCase()).history.add(entry);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String version = exchange.getRequestHeaders().getFirst("X-App-Version");
            if (path.startsWith("/hibp/range/")) {
                range(exchange, path.substring("/hibp/range/".length()));
            } else if (minimalVersion != null && compareVersions(version, minimalVersion) < 0) {
                send(exchange, 490, json("detail", "This version of the app is no longer supported.",
                        "minimal_version", minimalVersion));
            } else {
                route(exchange, exchange.getRequestMethod(), path.replaceFirst("^/api/v4", ""));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, json("detail", String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange ex, String method, String path) throws IOException {
        JsonObject body = "GET".equals(method) ? new JsonObject() : body(ex);
        switch (method + " " + path) {
            case "POST /login/": login(ex, body); return;
            case "POST /team/is_member/": isTeamMember(ex, body); return;
            case "POST /username/check/": checkUsername(ex, body); return;
            case "POST /users/": register(ex, body, "Trial"); return;
            case "POST /users/trial/": register(ex, body, "Trial"); return;
            case "POST /password/reset/": resetPassword(ex, body); return;
            default:
        }
        Account account = authorised(ex);
        if (account == null) {
            send(ex, 401, json("detail", "Invalid token."));
            return;
        }
        Map<String, String> query = query(ex);
        switch (method + " " + path) {
            case "POST /logout/":
                byKey.remove(keyOf(ex));
                send(ex, 204, null);
                break;
            case "GET /account/bulk/": send(ex, 200, bulkAccount(account)); break;
            case "GET /account/": send(ex, 200, accountJson(account)); break;
            case "GET /settings/": send(ex, 200, account.settings); break;
            case "PUT /settings/": account.settings = body; send(ex, 204, null); break;
            case "PUT /devices/current/":
                account.devices.put(str(body, "token"), body);
                send(ex, 204, null);
                break;
            case "GET /crypto/regenerate/":
                send(ex, 200, json("salt", randomBase64(), "hmac_salt", randomBase64()));
                break;
            case "POST /password/change/": changePassword(ex, account, body); break;
            case "GET /history/": history(ex, account, query); break;
            case "GET /email/confirm/": account.emailConfirmed = true; send(ex, 204, null); break;
            case "POST /email/change/": changeEmail(ex, account, body); break;
            case "GET /team/key/": getTeamKey(ex, account); break;
            case "POST /team/key/": postTeamKey(ex, account, body); break;
            case "GET /personal/keyset/":
                send(ex, account.personalKeySet == null ? 404 : 200, account.personalKeySet);
                break;
            case "POST /personal/keyset/":
                if (account.personalKeySet != null) {
                    send(ex, 400, json("detail", "The personal key set is already set."));
                } else {
                    account.personalKeySet = body;
                    send(ex, 201, null);
                }
                break;
            case "POST /team/trial/": createTeam(ex, account, body); break;
            case "GET /team/members/": teamMembers(ex, account); break;
            case "POST /team/instructions/": teamInstructions(ex, account, query.get("email")); break;
            case "GET /team/trial/deactivate/": sharedForDeactivate(ex, account); break;
            case "POST /team/trial/deactivate/": deactivateTeamTrial(ex, account, body); break;
            case "POST /subscription/": subscription(ex, account, body); break;
            // The account screen's calls.
            case "GET /team/public_keys/": teamPublicKeys(ex, account); break;
            case "POST /2fa/enable/":
                account.pendingOtp = random.ints(32, 0, 32).mapToObj(i -> BASE32.substring(i, i + 1)).reduce("", String::concat);
                send(ex, 200, json("qr_code", "otpauth://totp/" + account.username + "?secret=" + account.pendingOtp));
                break;
            case "POST /2fa/confirm/":
            case "POST /2fa/disable/":
                String expected = path.endsWith("confirm/") ? account.pendingOtp : account.otp;
                if (expected == null || !totpMatches(expected, str(body, "authy_token"))) {
                    send(ex, 400, json("authy_token", "The code is wrong."));
                } else {
                    account.otp = path.endsWith("confirm/") ? expected : null;
                    account.pendingOtp = null;
                    send(ex, 204, null);
                }
                break;
            case "GET /bulk/": nextBulkTime(); send(ex, 200, bulkSince(account, query.get("last_synced"), new HashMap<>())); break;
            case "POST /bulk/": send(ex, 200, storeBulk(account, body)); break;
            case "POST /api/v3/device/register/":
                account.devices.put(str(body.getAsJsonObject("device"), "token"), body.getAsJsonObject("device"));
                byKey.remove(keyOf(ex));
                JsonObject registered = new JsonObject();
                registered.add("credentials", issueKey(account));
                registered.add("user", json("plan_type", account.planType, "user_id", account.id));
                send(ex, 200, registered);
                break;
            default: send(ex, 404, json("detail", "Not found."));
        }
    }

    private void login(HttpExchange ex, JsonObject body) throws IOException {
        Account account = accounts.get(str(body, "username").toLowerCase());
        if (account == null || !passwordMatches(account, str(body, "password"))) {
            send(ex, 401, json("detail", "Unable to log in with provided credentials."));
        } else if (!twoFactorPassed(ex, account, body)) {
            return;
        } else {
            JsonObject answer = new JsonObject();
            answer.add("credentials", issueKey(account));
            answer.add("user", json("plan_type", account.planType, "user_id", account.id));
            send(ex, 200, answer);
        }
    }

    private void isTeamMember(HttpExchange ex, JsonObject body) throws IOException {
        Account account = accounts.get(str(body, "username").toLowerCase());
        if (account == null || !passwordMatches(account, str(body, "password"))) {
            send(ex, 401, json("detail", "Unable to log in with provided credentials."));
        } else {
            send(ex, 200, json("is_team_member", teamOf(account) != null));
        }
    }

    private void checkUsername(HttpExchange ex, JsonObject body) throws IOException {
        // A taken email is a valid answer (result false); only a malformed one is an error.
        String username = str(body, "username");
        String error = usernameError(username);
        boolean taken = accounts.containsKey(username.toLowerCase());
        send(ex, error == null || taken ? 200 : 400, error == null || taken ? json("result", !taken) : errors("username", error));
    }

    private void register(HttpExchange ex, JsonObject body, String plan) throws IOException {
        String username = str(body, "username");
        String error = usernameError(username);
        if (error != null) {
            send(ex, 400, errors("username", error));
        } else if (!str(body, "password1").equals(str(body, "password2")) || str(body, "password1").isEmpty()) {
            send(ex, 400, errors("password1", "The two passwords don't match."));
        } else {
            Account account = new Account(nextId++);
            account.username = username;
            account.planType = plan;
            account.salt = randomBase64();
            account.hmacSalt = randomBase64();
            setPassword(account, str(body, "password1"));
            accounts.put(username.toLowerCase(), account);
            send(ex, 201, null);
        }
    }

    private void resetPassword(HttpExchange ex, JsonObject body) throws IOException {
        boolean known = accounts.containsKey(str(body, "username").toLowerCase());
        send(ex, known ? 201 : 400, known ? null : errors("username", "There is no account with this email."));
    }

    private void changePassword(HttpExchange ex, Account account, JsonObject body) throws IOException {
        if (!passwordMatches(account, str(body, "old_password"))) {
            send(ex, 400, errors("old_password", "The password is wrong."));
        } else if (twoFactorPassed(ex, account, body)) {
            setPassword(account, str(body, "new_password"));
            account.salt = str(body, "salt");
            account.hmacSalt = str(body, "hmac_salt");
            JsonObject keySet = body.getAsJsonObject("personal_keyset");
            if (account.personalKeySet != null && keySet != null && keySet.has("encrypted_private_key")) {
                account.personalKeySet.add("encrypted_private_key", keySet.get("encrypted_private_key"));
            }
            // The keys issued with the old password stop working.
            byKey.values().removeIf(a -> a == account);
            send(ex, 200, issueKey(account));
        }
    }

    private void changeEmail(HttpExchange ex, Account account, JsonObject body) throws IOException {
        String email = str(body, "email");
        String error = usernameError(email);
        if (!passwordMatches(account, str(body, "password"))) {
            send(ex, 400, errors("password", "The password is wrong."));
        } else if (error != null) {
            send(ex, 400, errors("email", error));
        } else if (twoFactorPassed(ex, account, body)) {
            accounts.remove(account.username.toLowerCase());
            account.username = email;
            account.emailConfirmed = false;
            accounts.put(email.toLowerCase(), account);
            send(ex, 204, null);
        }
    }

    private void history(HttpExchange ex, Account account, Map<String, String> query) throws IOException {
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 50;
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int total = account.history.size();
        JsonArray objects = new JsonArray();
        account.history.subList(Math.min(offset, total), Math.min(offset + limit, total)).forEach(objects::add);
        JsonObject meta = json("limit", limit, "offset", offset, "total_count", total,
                "next", offset + limit < total ? "/api/v4/history/?limit=" + limit + "&offset=" + (offset + limit) : null);
        JsonObject page = new JsonObject();
        page.add("meta", meta);
        page.add("objects", objects);
        send(ex, 200, page);
    }

    private void getTeamKey(HttpExchange ex, Account account) throws IOException {
        Team team = teamOf(account);
        JsonObject key = team == null ? null : team.keys.get(account.username.toLowerCase());
        send(ex, key == null ? 404 : 200, key == null ? json("detail", "Not found.") : key);
    }

    // The owner seals the team key for a member (or for themself) with their key pair.
    private void postTeamKey(HttpExchange ex, Account account, JsonObject body) throws IOException {
        Team team = teamOf(account);
        if (team == null || team.owner != account) {
            send(ex, 403, json("detail", "Only the team's owner sets its keys."));
            return;
        }
        JsonObject with = json("username", account.username,
                "public_key", account.personalKeySet == null ? null : str(account.personalKeySet, "public_key"));
        JsonObject key = json("encrypted_key", str(body, "encrypted_key"));
        key.add("encrypted_with", with);
        team.keys.put(str(body, "username").toLowerCase(), key);
        send(ex, 201, null);
    }

    private void createTeam(HttpExchange ex, Account account, JsonObject body) throws IOException {
        if (teamOf(account) != null) {
            send(ex, 400, json("detail", "The account is in a team already."));
            return;
        }
        Team team = new Team();
        team.id = nextId++;
        team.name = str(body, "team_name");
        team.owner = account;
        JsonArray inviteErrors = new JsonArray();
        boolean refused = false;
        for (JsonElement invite : body.getAsJsonArray("invites")) {
            String email = str(invite.getAsJsonObject(), "email");
            boolean valid = email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
            refused |= !valid;
            inviteErrors.add(json("email", valid ? "" : email));
            team.invites.add(email.toLowerCase());
        }
        if (refused) {
            JsonObject error = new JsonObject();
            error.add("invites", inviteErrors);
            send(ex, 400, error);
            return;
        }
        teams.add(team);
        send(ex, 201, bulkAccount(account));
    }

    // The account's kind as the app's profile reads it.
    private String userType(Account account) {
        Team team = teamOf(account);
        String ended = expiredScreenType(account) == null ? "" : " expired";
        if (team != null) {
            return (team.owner == account ? "Team owner" : "Team member") + ended;
        }
        return ("Trial".equals(account.planType) || "Free".equals(account.planType) ? account.planType : "Premium") + ended;
    }

    // The public keys of the team's members who have a personal key set, the owner first.
    private void teamPublicKeys(HttpExchange ex, Account account) throws IOException {
        Team team = teamOf(account);
        JsonArray objects = new JsonArray();
        List<String> members = new ArrayList<>(team == null ? List.of() : team.invites);
        members.add(0, team == null ? "" : team.owner.username.toLowerCase());
        for (String email : members) {
            Account member = accounts.get(email);
            if (member != null && member.personalKeySet != null) {
                objects.add(json("username", member.username, "public_key", str(member.personalKeySet, "public_key")));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("objects", objects);
        send(ex, team == null ? 404 : 200, answer);
    }

    private void teamMembers(HttpExchange ex, Account account) throws IOException {
        Team team = teamOf(account);
        JsonArray results = new JsonArray();
        if (team != null) {
            team.invites.forEach(email -> results.add(json("email", email)));
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        send(ex, team == null ? 404 : 200, answer);
    }

    // Every stored item of each set changed after the given time ("yyyy-MM-ddTHH:mm:ss..."; all
    // for none), the ids deleted since, and the time of the answer.
    private JsonObject bulkSince(Account account, String lastSynced, Map<String, JsonObject> sent) {
        String since = lastSynced == null ? null : lastSynced.replace(' ', 'T');
        JsonObject answer = new JsonObject();
        JsonObject deleted = new JsonObject();
        for (String set : SETS) {
            JsonArray changed = new JsonArray();
            for (JsonObject item : account.bulk.getOrDefault(set, new ArrayList<>())) {
                if (since == null || str(item, "updated_at").compareTo(since) > 0) {
                    changed.add(sent.getOrDefault(set + "#" + item.get("id"), item));
                }
            }
            answer.add(set, changed);
            JsonArray ids = new JsonArray();
            account.deleted.getOrDefault(set, new HashMap<>()).forEach((id, time) -> {
                if (since == null || time.compareTo(since) > 0) {
                    ids.add(id);
                }
            });
            deleted.add(set, ids);
        }
        answer.add("deleted_sets", deleted);
        answer.addProperty("now", bulkTime);
        return answer;
    }

    /**
     * Stores an upload: a new item (under "local_id") gets an id, a link to another item of the
     * upload ("<set>/<local id>") or to a stored one (its id) becomes {"id": id}; the items of
     * "delete_sets" go. Answers with every change after the upload's "last_synced", the uploaded
     * items naming their "local_id" again.
     */
    private JsonObject storeBulk(Account account, JsonObject body) {
        String time = nextBulkTime();
        Map<String, Integer> newIds = new HashMap<>();
        for (String set : SETS) {
            for (JsonElement element : array(body, set)) {
                JsonObject item = element.getAsJsonObject();
                if (!item.has("id") || item.get("id").isJsonNull()) {
                    newIds.put(set + "/" + str(item, "local_id"), nextBulkId++);
                }
            }
        }
        Map<String, JsonObject> sent = new HashMap<>();
        for (String set : SETS) {
            List<JsonObject> stored = account.bulk.computeIfAbsent(set, k -> new ArrayList<>());
            for (JsonElement element : array(body, set)) {
                JsonObject item = element.getAsJsonObject().deepCopy();
                JsonElement localId = item.remove("local_id");
                if (!item.has("id") || item.get("id").isJsonNull()) {
                    item.addProperty("id", newIds.get(set + "/" + localId.getAsString()));
                }
                links(item, newIds);
                item.addProperty("updated_at", time);
                stored.removeIf(o -> o.get("id").equals(item.get("id")));
                stored.add(item);
                JsonObject answer = item.deepCopy();
                answer.add("local_id", localId);
                sent.put(set + "#" + item.get("id"), answer);
            }
        }
        if (body.has("delete_sets") && body.get("delete_sets").isJsonObject()) {
            for (Map.Entry<String, JsonElement> set : body.getAsJsonObject("delete_sets").entrySet()) {
                for (JsonElement id : set.getValue().getAsJsonArray()) {
                    account.bulk.getOrDefault(set.getKey(), new ArrayList<>()).removeIf(o -> o.get("id").equals(id));
                    account.deleted.computeIfAbsent(set.getKey(), k -> new HashMap<>()).put(id.getAsInt(), time);
                }
            }
        }
        return bulkSince(account, body.has("last_synced") && !body.get("last_synced").isJsonNull()
                ? str(body, "last_synced") : null, sent);
    }

    // The item's links as stored.
    private static void links(JsonObject item, Map<String, Integer> newIds) {
        for (String field : LINKS) {
            if (item.has(field) && item.get(field).isJsonArray()) {
                JsonArray links = new JsonArray();
                item.getAsJsonArray(field).forEach(link -> links.add(link(link, newIds)));
                item.add(field, links);
            } else if (item.has(field)) {
                item.add(field, link(item.get(field), newIds));
            }
        }
    }

    // A link as stored: {"id": id} for an id or a "<set>/<local id>" of the same upload.
    private static JsonElement link(JsonElement value, Map<String, Integer> newIds) {
        Integer id = null;
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            id = value.getAsInt();
        } else if (value.isJsonPrimitive()) {
            id = newIds.get(value.getAsString());
        }
        if (id == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject link = new JsonObject();
        link.addProperty("id", id);
        return link;
    }

    private static JsonArray array(JsonObject body, String name) {
        return body.has(name) && body.get(name).isJsonArray() ? body.getAsJsonArray(name) : new JsonArray();
    }

    // The bulk data's clock: UTC, fixed width (so that times compare as text), each later than the last.
    private String nextBulkTime() {
        Instant time = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        if (lastBulkInstant != null && !time.isAfter(lastBulkInstant)) {
            time = lastBulkInstant.plusMillis(1);
        }
        lastBulkInstant = time;
        bulkTime = BULK_TIME.format(time);
        return bulkTime;
    }

    private JsonObject bulkAccount(Account account) {
        JsonObject answer = new JsonObject();
        answer.add("account", accountJson(account));
        Team team = teamOf(account);
        if (team != null) {
            answer.add("team", json("id", team.id, "owner", team.owner.username, "owner_name",
                    team.owner.username, "is_owner", team.owner == account, "members_count",
                    team.invites.size() + 1, "name", team.name));
        }
        // A subscription is a store purchase; the app reads its server time.
        if (!account.purchases.isEmpty()) {
            answer.add("subscription", json("valid_until", account.periodUntil.toString(), "now", now()));
        }
        return answer;
    }

    private JsonObject accountJson(Account account) {
        JsonObject json = json("user_id", String.valueOf(account.id), "plan_type", account.planType,
                "user_type", userType(account),
                "is_email_confirmed", account.emailConfirmed, "two_factor_auth", account.otp != null,
                "pro_mode", !"Free".equals(account.planType) && expiredScreenType(account) == null,
                "team", teamOf(account) != null, "now", now(), "expired_screen_type", expiredScreenType(account));
        json.add("current_period", json("from", account.periodFrom.toString(), "until", account.periodUntil.toString()));
        json.add("feature_toggles", json("encryption_schema", "v3"));
        json.add("authorized_features", json("show_create_team_promotions", teamOf(account) == null));
        return json;
    }

    // The plans and paywall screens' calls: what ended (null while the period runs or on the free
    // plan), the instructions to a team's manager, the team trial's shared data taken back as
    // personal, and a store purchase, which pays the account when its product is known.
    private String expiredScreenType(Account account) {
        if ("Free".equals(account.planType) || account.periodUntil.isAfter(Instant.now())) {
            return null;
        }
        Team team = teamOf(account);
        if (team == null) {
            return "Trial".equals(account.planType) ? "TRIAL" : "PREMIUM";
        }
        if (team.owner != account || !"Trial".equals(account.planType)) {
            return team.owner == account ? "TEAM_OWNER" : "TEAM_MEMBER";
        }
        return team.invites.isEmpty() && sharedItems(account).isEmpty()
                ? "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS" : "TRIAL_TEAM_OWNER";
    }

    private void teamInstructions(HttpExchange ex, Account account, String email) throws IOException {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            send(ex, 400, errors("email", "Enter a valid email address."));
            return;
        }
        account.instructionsSentTo.add(email.toLowerCase());
        send(ex, 204, null);
    }

    private List<JsonObject> sharedItems(Account account) {
        List<JsonObject> shared = new ArrayList<>();
        account.bulk.values().forEach(items -> items.stream()
                .filter(item -> item.has("is_shared") && item.get("is_shared").getAsBoolean()).forEach(shared::add));
        return shared;
    }

    private void sharedForDeactivate(HttpExchange ex, Account account) throws IOException {
        JsonObject answer = new JsonObject();
        for (String set : SETS) {
            JsonArray items = new JsonArray();
            account.bulk.getOrDefault(set, new ArrayList<>()).stream()
                    .filter(item -> item.has("is_shared") && item.get("is_shared").getAsBoolean()).forEach(items::add);
            answer.add(set, items);
        }
        answer.add("deleted_sets", new JsonObject());
        answer.addProperty("now", nextBulkTime());
        send(ex, 200, answer);
    }

    private void deactivateTeamTrial(HttpExchange ex, Account account, JsonObject body) throws IOException {
        Team team = teamOf(account);
        if (team == null || team.owner != account) {
            send(ex, 403, json("detail", "Only the team's owner can end its trial."));
            return;
        }
        String time = nextBulkTime();
        for (String set : SETS) {
            List<JsonObject> stored = account.bulk.computeIfAbsent(set, k -> new ArrayList<>());
            for (JsonElement element : array(body, set)) {
                JsonObject item = element.getAsJsonObject().deepCopy();
                links(item, Map.of());
                item.addProperty("updated_at", time);
                stored.removeIf(o -> o.get("id").equals(item.get("id")));
                stored.add(item);
            }
        }
        teams.remove(team);
        if (account.periodUntil.isBefore(Instant.now())) {
            account.planType = "Free";
        }
        send(ex, 200, bulkAccount(account));
    }

    private void subscription(HttpExchange ex, Account account, JsonObject body) throws IOException {
        String token = str(body, "user_id_in_shop");
        String product = str(body, "subscription_id");
        boolean yearly = "annual_v5_99.00".equals(product);
        if (token == null || token.isEmpty() || !(yearly || "monthly_v5_9.99".equals(product))) {
            send(ex, 400, errors("subscription_id", "No such purchase."));
            return;
        }
        account.purchases.add(body);
        account.planType = "Pro";
        account.periodFrom = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        account.periodUntil = Instant.now().plus(yearly ? 365 : 30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS);
        send(ex, 201, accountJson(account));
    }

    // The account's team: the one it owns or the one that invited its email.
    private Team teamOf(Account account) {
        for (Team team : teams) {
            if (team.owner == account || team.invites.contains(account.username.toLowerCase())) {
                return team;
            }
        }
        return null;
    }

    // Answers 487 and returns false while the account has a two-factor code that wasn't sent.
    private boolean twoFactorPassed(HttpExchange ex, Account account, JsonObject body) throws IOException {
        if (account.otp == null || totpMatches(account.otp, str(body, "authy_token"))) {
            return true;
        }
        send(ex, 487, json("detail", "A two-factor code is required.", "is_authy_code_required",
                str(body, "authy_token").isEmpty(), "authy_token", str(body, "authy_token").isEmpty() ? null : "The code is wrong."));
        return false;
    }

    private JsonObject issueKey(Account account) {
        String key = randomBase64().replaceAll("[^A-Za-z0-9]", "");
        byKey.put(key, account);
        JsonObject credentials = json("username", account.username, "key", key,
                "salt", account.salt, "hmac_salt", account.hmacSalt);
        credentials.add("personal_keyset", account.personalKeySet);
        return credentials;
    }

    private Account authorised(HttpExchange ex) {
        return byKey.get(keyOf(ex));
    }

    // The key from "Authorization: ApiKey username:key" (a key stays valid when the email changes).
    private static String keyOf(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header == null || !header.startsWith("ApiKey ") ? "" : header.substring(header.lastIndexOf(':') + 1);
    }

    private String usernameError(String username) {
        if (!username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "Enter a valid email address.";
        }
        return accounts.containsKey(username.toLowerCase()) ? "A user with that email already exists." : null;
    }

    private void setPassword(Account account, String password) {
        account.passwordSalt = randomBase64();
        account.passwordHash = sha(account.passwordSalt + password, "SHA-256");
    }

    private static boolean passwordMatches(Account account, String password) {
        return sha(account.passwordSalt + password, "SHA-256").equals(account.passwordHash);
    }

    /**
     * Unlike the public breached-password range API, which lists hundreds of hash suffixes for
     * every prefix and pads its answer when the Add-Padding header asks, this stub matches only
     * the shipped passwords and ignores that header. Most prefixes therefore get a 200 answer with
     * an empty body.
     */
    private void range(HttpExchange ex, String prefix) throws IOException {
        StringBuilder lines = new StringBuilder();
        for (String[] breached : BREACHED) {
            String hash = sha(breached[0], "SHA-1");
            if (prefix.length() == 5 && hash.startsWith(prefix.toUpperCase())) {
                lines.append(hash.substring(5)).append(':').append(breached[1]).append("\r\n");
            }
        }
        byte[] bytes = lines.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(prefix.length() == 5 ? 200 : 400, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // An authenticator's code (RFC 6238: HMAC-SHA1 of the 30-second step, 6 digits) of the Base32
    // secret for this step or the one before or after.
    private static boolean totpMatches(String secret, String code) {
        byte[] key = new byte[secret.length() * 5 / 8];
        for (int i = 0, bits = 0, buffer = 0, n = 0; i < secret.length(); i++) {
            buffer = buffer << 5 | BASE32.indexOf(secret.charAt(i));
            if ((bits += 5) >= 8) {
                key[n++] = (byte) (buffer >> (bits -= 8));
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            for (long step = Instant.now().getEpochSecond() / 30 - 1, last = step + 2; step <= last; step++) {
                byte[] hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
                int offset = hash[19] & 15;
                int value = (java.nio.ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1000000;
                if (String.format("%06d", value).equals(code)) {
                    return true;
                }
            }
            return false;
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // Upper-case hex digest.
    private static String sha(String text, String algorithm) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomBase64() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString().replace("Z", "");
    }

    // Dotted versions compared number by number; a missing version counts as the oldest.
    private static int compareVersions(String a, String b) {
        if (a == null) {
            return -1;
        }
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject errors(String field, String message) {
        JsonObject error = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(message);
        error.add(field, messages);
        return error;
    }

    // An object from name, value pairs (strings, numbers, booleans, nulls).
    private JsonObject json(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], gson.toJsonTree(pairs[i + 1]));
        }
        return object;
    }

    private void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
