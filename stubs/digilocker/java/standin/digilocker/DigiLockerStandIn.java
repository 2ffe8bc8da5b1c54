/*
 * Stands in for the DigiLocker API (https://api.digitallocker.gov.in/public/oauth2/1/), which can't
 * be reached here: a small HTTP server on 127.0.0.1 that does the work of each endpoint the app
 * calls, as the app's request classes send them and as its ResponseParser reads the answers.
 *
 *   GET  authorize          checks client_id and redirect_uri, keeps the PKCE code_challenge with a
 *                           new one-time code for the signed-in account (the data file's first
 *                           account: there is no login page) and redirects (302) to
 *                           redirect_uri?code=...&state=...
 *   POST token              authorization_code: the code, the client (form or Basic), redirect_uri
 *                           and the code_verifier against the challenge, hashed the app's way;
 *                           refresh_token: the refresh token and the client. New random tokens.
 *   POST revoke             the client (Basic or form); drops the token (a refresh token with its
 *                           whole grant).
 *   GET  user               the account's profile.
 *   POST files/issued       the account's issued documents.
 *   POST files/<folder id>  the account's uploaded files and folders ("" = top folder).
 *   GET  file/<uri>         the document's bytes, with an "hmac" header: Base64 HmacSHA256 of the
 *                           bytes keyed with the client secret.
 *   POST file/upload        checks the "hmac" header over the body, stores the file at "path".
 *   POST pull/issuers, pull/doctype, pull/parameters
 *                           check clientid, ts and hmac (hex SHA-256 of secret + clientid
 *                           [+ orgid [+ doctype]] + ts).
 *   POST pull/pulldocument  checks consent and the doc type's form, finds the issuer's record and
 *                           adds it to the account's issued documents.
 *
 * Calls that carry a bearer token are checked against the tokens issued here. Errors answer
 * {"error": ..., "error_description": ...}: 401 for a bad client or token, 400 for a bad request,
 * 404 for what does not exist. Accounts, documents and issuers come from data.txt (StandInData);
 * the client from client.properties, both in the folder given (default: stubs/digilocker, or the
 * system property digilocker.standin.dir).
 *
 * Standalone: java -cp CLASSES standin.digilocker.DigiLockerStandIn [port|0] [folder]
 * In a test:  DigiLockerStandIn server = DigiLockerStandIn.start(0); ... server.baseUrl() ...
 *             server.stop();
 */
package standin.digilocker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class DigiLockerStandIn {

    public static final String API_PATH = "/public/oauth2/1/";

    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final long TS_WINDOW_S = 15 * 60;
    private static final int MAX_UPLOAD = 10 * 1024 * 1024;

    private final StandInData data;
    private final String clientId;
    private final String clientSecret;
    private final String redirectUri;
    private final HttpServer server;
    private final ExecutorService executor;
    private final boolean verbose;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private volatile int tokenLifetime = 3600;
    private volatile boolean tamperNext;
    private boolean stopped;

    private static final class Code {
        StandInData.Account account;
        String clientId;
        String redirectUri;
        String challenge;
        long expiresAt;
    }

    private static final class Token {
        StandInData.Account account;
        String clientId;
        String grant;
        boolean refresh;
        long expiresAt;
    }

    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String error;

        ApiError(int status, String error, String description) {
            super(description);
            this.status = status;
            this.error = error;
        }
    }

    private DigiLockerStandIn(Path dir, int port, boolean verbose) throws IOException {
        Properties client = new Properties();
        try (Reader in = Files.newBufferedReader(dir.resolve("client.properties"), StandardCharsets.UTF_8)) {
            client.load(in);
        }
        clientId = client.getProperty("client_id");
        clientSecret = client.getProperty("client_secret");
        redirectUri = client.getProperty("redirect_uri");
        data = StandInData.load(dir);
        this.verbose = verbose;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "digilocker-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext(API_PATH, this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with the data in the default folder. */
    public static DigiLockerStandIn start(int port) throws IOException {
        return start(port, defaultDir());
    }

    public static DigiLockerStandIn start(int port, Path dir) throws IOException {
        return new DigiLockerStandIn(dir, port, false);
    }

    public static Path defaultDir() {
        return Paths.get(System.getProperty("digilocker.standin.dir", "stubs/digilocker"));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base the app's docvault.api.base takes, e.g. http://127.0.0.1:8080/public/oauth2/1/ */
    public String baseUrl() {
        // The base is plain HTTP on the loopback address, whereas the real DigiLocker API is
        // served over HTTPS at its public host, so requests to this server go unencrypted.
        return "http://127.0.0.1:" + port() + API_PATH;
    }

    public synchronized void stop() {
        if (!stopped) {
            stopped = true;
            server.stop(0);
            executor.shutdownNow();
        }
    }

    /** expires_in of the access tokens issued from now on, in seconds (3600 at start). */
    public void setTokenLifetime(int seconds) {
        tokenLifetime = seconds;
    }

    /** The next file/<uri> answer carries a body altered after its hmac header was made. */
    public void tamperNextDownload() {
        tamperNext = true;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dir = args.length > 1 ? Paths.get(args[1]) : defaultDir();
        DigiLockerStandIn standIn = new DigiLockerStandIn(dir, port, true);
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        System.out.println("DigiLocker stand-in: " + standIn.baseUrl());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        int status;
        try {
            String path = ex.getRequestURI().getRawPath().substring(API_PATH.length());
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            Answer answer;
            synchronized (this) {
                answer = route(ex, method, path, body);
            }
            status = answer.status;
            answer.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            send(ex, answer.status, answer.contentType, answer.body);
        } catch (ApiError e) {
            status = e.status;
            send(ex, e.status, "application/json; charset=utf-8",
                    json(obj("error", e.error, "error_description", e.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            status = 500;
            send(ex, 500, "application/json; charset=utf-8",
                    json(obj("error", "server_error", "error_description", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " -> " + status);
        }
    }

    private static final class Answer {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Answer json(Object value) {
            Answer a = new Answer();
            a.body = DigiLockerStandIn.json(value).getBytes(StandardCharsets.UTF_8);
            return a;
        }
    }

    private Answer route(HttpExchange ex, String method, String path, byte[] body) throws ApiError {
        switch (path) {
            case "authorize":
                allow(method, "GET");
                return authorize(query(ex));
            case "token":
                allow(method, "POST");
                return token(ex, form(ex, body));
            case "revoke":
                allow(method, "POST");
                return revoke(ex, form(ex, body));
            case "user":
                allow(method, "GET", "POST");
                return user(bearer(ex));
            case "files/issued":
                allow(method, "GET", "POST");
                return issued(bearer(ex));
            case "file/upload":
                allow(method, "POST");
                return upload(ex, bearer(ex), body);
            case "pull/issuers":
                allow(method, "POST");
                return issuers(form(ex, body));
            case "pull/doctype":
                allow(method, "POST");
                return docTypes(form(ex, body));
            case "pull/parameters":
                allow(method, "POST");
                return parameters(form(ex, body));
            case "pull/pulldocument":
                allow(method, "POST");
                return pullDocument(bearer(ex), form(ex, body));
            default:
                if (path.startsWith("files/")) {
                    allow(method, "GET", "POST");
                    return folder(bearer(ex), decode(path.substring("files/".length())));
                }
                if (path.startsWith("file/")) {
                    allow(method, "GET");
                    return file(bearer(ex), decode(path.substring("file/".length())));
                }
                throw new ApiError(404, "not_found", "No such endpoint: " + path);
        }
    }

    // ---------------------------------------------------------------- OAuth

    private Answer authorize(Map<String, String> q) throws ApiError {
        if (!clientId.equals(q.get("client_id"))) {
            throw new ApiError(400, "invalid_client", "Unknown client_id");
        }
        String redirect = q.get("redirect_uri");
        if (!redirectUri.equals(redirect)) {
            throw new ApiError(400, "invalid_request", "redirect_uri is not registered for this client");
        }
        String state = q.get("state");
        String error = null;
        if (!"code".equals(q.get("response_type"))) {
            error = "unsupported_response_type";
        } else if (q.get("code_challenge") == null || q.get("code_challenge").isEmpty()) {
            error = "invalid_request";
        } else if (!"S256".equals(q.get("code_challenge_method"))) {
            error = "invalid_request";
        }
        Answer a = new Answer();
        a.status = 302;
        a.contentType = "text/plain; charset=utf-8";
        if (error != null) {
            a.headers.put("Location", redirect + "?error=" + error + (state != null ? "&state=" + encode(state) : ""));
            return a;
        }
        Code code = new Code();
        code.account = data.accounts.get(0);
        code.clientId = clientId;
        code.redirectUri = redirect;
        code.challenge = q.get("code_challenge");
        code.expiresAt = System.currentTimeMillis() + CODE_LIFETIME_MS;
        String value = randomToken(20);
        codes.put(value, code);
        a.headers.put("Location", redirect + "?code=" + value + (state != null ? "&state=" + encode(state) : ""));
        return a;
    }

    private Answer token(HttpExchange ex, Map<String, String> form) throws ApiError {
        String grantType = form.get("grant_type");
        if ("authorization_code".equals(grantType)) {
            String value = form.get("code");
            if (value == null || value.isEmpty()) {
                throw new ApiError(400, "invalid_request", "code is required");
            }
            client(ex, form);
            Code code = codes.remove(value);
            if (code == null || code.expiresAt < System.currentTimeMillis() || !code.clientId.equals(clientId)) {
                throw new ApiError(400, "invalid_grant", "The authorization code is invalid, expired or already used");
            }
            if (!code.redirectUri.equals(form.get("redirect_uri"))) {
                throw new ApiError(400, "invalid_grant", "redirect_uri does not match the authorization request");
            }
            String verifier = form.get("code_verifier");
            if (verifier == null || !verifier.matches("[A-Za-z0-9._~-]{43,128}")) {
                throw new ApiError(400, "invalid_request", "code_verifier is missing or malformed");
            }
            if (!challengeOf(verifier).equals(code.challenge)) {
                throw new ApiError(400, "invalid_grant", "code_verifier does not match the code_challenge");
            }
            return issueTokens(code.account, randomToken(12));
        } else if ("refresh_token".equals(grantType)) {
            String value = form.get("refresh_token");
            if (value == null || value.isEmpty()) {
                throw new ApiError(400, "invalid_request", "refresh_token is required");
            }
            client(ex, form);
            Token refresh = tokens.get(value);
            if (refresh == null || !refresh.refresh || !refresh.clientId.equals(clientId)) {
                throw new ApiError(400, "invalid_grant", "The refresh token is invalid or revoked");
            }
            tokens.remove(value);
            return issueTokens(refresh.account, refresh.grant);
        }
        throw new ApiError(400, "unsupported_grant_type", "grant_type must be authorization_code or refresh_token");
    }

    private Answer issueTokens(StandInData.Account account, String grant) {
        int lifetime = tokenLifetime;
        Token access = new Token();
        access.account = account;
        access.clientId = clientId;
        access.grant = grant;
        access.expiresAt = System.currentTimeMillis() + lifetime * 1000L;
        Token refresh = new Token();
        refresh.account = account;
        refresh.clientId = clientId;
        refresh.grant = grant;
        refresh.refresh = true;
        refresh.expiresAt = Long.MAX_VALUE;
        String accessValue = randomToken(32);
        String refreshValue = randomToken(32);
        tokens.put(accessValue, access);
        tokens.put(refreshValue, refresh);
        return Answer.json(obj("access_token", accessValue, "expires_in", lifetime, "token_type", "Bearer",
                "scope", "files.issueddocs files.uploadeddocs userdetails", "refresh_token", refreshValue));
    }

    private Answer revoke(HttpExchange ex, Map<String, String> form) throws ApiError {
        client(ex, form);
        String value = form.get("token");
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, "invalid_request", "token is required");
        }
        Token token = tokens.remove(value);
        if (token != null && token.refresh) {
            // A refresh token takes its whole grant with it.
            for (Iterator<Token> it = tokens.values().iterator(); it.hasNext(); ) {
                if (it.next().grant.equals(token.grant)) {
                    it.remove();
                }
            }
        }
        return Answer.json(obj("revoked", token != null));
    }

    /** The app's challenge: Base64 of the hex SHA-256 text, '=' dropped, '+' to '-', '/' to ' '. */
    static String challengeOf(String verifier) {
        String hex = String.format("%064x", new BigInteger(1, sha256(verifier.getBytes(StandardCharsets.UTF_8))));
        String b64 = Base64.getEncoder().encodeToString(hex.getBytes(StandardCharsets.UTF_8));
        return b64.replace("=", "").replace("+", "-").replace("/", " ");
    }

    private void client(HttpExchange ex, Map<String, String> form) throws ApiError {
        String id;
        String secret;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String creds;
            try {
                creds = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new ApiError(401, "invalid_client", "Malformed Basic credentials");
            }
            int colon = creds.indexOf(':');
            id = colon < 0 ? creds : creds.substring(0, colon);
            secret = colon < 0 ? "" : creds.substring(colon + 1);
        } else {
            id = form.get("client_id");
            secret = form.get("client_secret");
        }
        if (id == null || secret == null) {
            throw new ApiError(401, "invalid_client", "Client authentication is required");
        }
        if (!clientId.equals(id) || !clientSecret.equals(secret)) {
            throw new ApiError(401, "invalid_client", "Client authentication failed");
        }
    }

    private StandInData.Account bearer(HttpExchange ex) throws ApiError {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            throw new ApiError(401, "invalid_token", "A bearer access token is required");
        }
        Token token = tokens.get(auth.substring(7).trim());
        if (token == null || token.refresh) {
            throw new ApiError(401, "invalid_token", "The access token is invalid or revoked");
        }
        if (token.expiresAt < System.currentTimeMillis()) {
            throw new ApiError(401, "invalid_token", "The access token has expired");
        }
        return token.account;
    }

    // ---------------------------------------------------------------- account

    private Answer user(StandInData.Account account) {
        return Answer.json(obj("digilockerid", account.digilockerId, "name", account.name,
                "dob", account.dob, "gender", account.gender));
    }

    private Answer issued(StandInData.Account account) {
        List<Object> items = new ArrayList<>();
        for (StandInData.Doc d : account.issued) {
            items.add(obj("name", d.name, "type", "file", "size", String.valueOf(d.bytes.length), "date", d.date,
                    "parent", "", "mime", d.mime, "uri", d.uri, "doctype", d.doctype, "description", d.description,
                    "issuerid", d.issuerId, "issuer", d.issuer));
        }
        return Answer.json(obj("items", items, "resource", "issued"));
    }

    private Answer folder(StandInData.Account account, String id) throws ApiError {
        String path = "/";
        if (!id.isEmpty()) {
            StandInData.Folder folder = findFolder(account, id);
            if (folder == null) {
                throw new ApiError(404, "not_found", "No folder with id " + id);
            }
            path = folderPath(account, folder);
        }
        List<Object> items = new ArrayList<>();
        for (StandInData.Folder f : account.folders) {
            if (f.parent.equals(id)) {
                items.add(obj("name", f.name, "type", "dir", "id", f.id, "size", "", "date", f.date,
                        "parent", id, "mime", "", "uri", "", "description", ""));
            }
        }
        for (StandInData.Doc d : account.uploaded) {
            if (d.folder.equals(id)) {
                items.add(obj("name", d.name, "type", "file", "id", "", "size", String.valueOf(d.bytes.length),
                        "date", d.date, "parent", id, "mime", d.mime, "uri", d.uri, "description", d.description));
            }
        }
        return Answer.json(obj("directory", path, "items", items));
    }

    private Answer file(StandInData.Account account, String uri) throws ApiError {
        StandInData.Doc doc = findDoc(account, uri);
        if (doc == null) {
            throw new ApiError(404, "not_found", "No document with uri " + uri);
        }
        Answer a = new Answer();
        a.contentType = doc.mime;
        a.headers.put("hmac", hmac(doc.bytes));
        a.body = doc.bytes;
        if (tamperNext) {
            tamperNext = false;
            a.body = Arrays.copyOf(doc.bytes, doc.bytes.length);
            a.body[a.body.length / 2] ^= 0x20;
        }
        return a;
    }

    private Answer upload(HttpExchange ex, StandInData.Account account, byte[] body) throws ApiError {
        String path = ex.getRequestHeaders().getFirst("path");
        if (path == null || !path.startsWith("/") || path.endsWith("/")) {
            throw new ApiError(400, "invalid_request", "The path header must name the file, e.g. /report.pdf");
        }
        String mime = ex.getRequestHeaders().getFirst("Content-Type");
        mime = mime == null ? "" : mime.split(";")[0].trim();
        if (!Arrays.asList("application/pdf", "image/jpeg", "image/jpg", "image/png").contains(mime)) {
            throw new ApiError(400, "invalid_request", "Only PDF, JPEG and PNG files can be uploaded, not \"" + mime + "\"");
        }
        if (body.length == 0 || body.length > MAX_UPLOAD) {
            throw new ApiError(400, "invalid_request", "The file must hold 1 byte to 10 MB");
        }
        if (!contentMatches(mime, body)) {
            throw new ApiError(400, "invalid_request", "The file content is not " + mime);
        }
        String hmac = ex.getRequestHeaders().getFirst("hmac");
        if (hmac == null || !hmac.equals(hmac(body))) {
            throw new ApiError(400, "invalid_hmac", "The hmac header does not match the file");
        }
        String[] parts = path.substring(1).split("/");
        String parent = "";
        for (int i = 0; i < parts.length - 1; i++) {
            StandInData.Folder next = null;
            for (StandInData.Folder f : account.folders) {
                if (f.parent.equals(parent) && f.name.equals(parts[i])) {
                    next = f;
                }
            }
            if (next == null) {
                next = new StandInData.Folder();
                next.id = "F-" + randomToken(6);
                next.name = parts[i];
                next.parent = parent;
                next.date = today();
                account.folders.add(next);
            }
            parent = next.id;
        }
        String name = parts[parts.length - 1];
        StandInData.Doc doc = null;
        for (StandInData.Doc d : account.uploaded) {
            if (d.folder.equals(parent) && d.name.equals(name)) {
                doc = d;
            }
        }
        if (doc == null) {
            doc = new StandInData.Doc();
            doc.uri = "in.gov.digilocker-UPLD-" + new BigInteger(1, randomBytes(4)).toString(16);
            doc.name = name;
            doc.folder = parent;
            account.uploaded.add(doc);
        }
        doc.mime = mime;
        doc.date = today();
        doc.bytes = body;
        return Answer.json(obj("path", path, "name", name, "uri", doc.uri, "size", String.valueOf(body.length),
                "mime", mime, "date", doc.date));
    }

    // ---------------------------------------------------------------- pull

    private Answer issuers(Map<String, String> form) throws ApiError {
        signedClient(form);
        List<Object> list = new ArrayList<>();
        for (StandInData.Issuer i : data.issuers.values()) {
            list.add(obj("orgid", i.orgId, "name", i.name, "categories", i.categories, "description", i.description));
        }
        return Answer.json(obj("issuers", list));
    }

    private Answer docTypes(Map<String, String> form) throws ApiError {
        signedClient(form, "orgid");
        List<Object> list = new ArrayList<>();
        for (StandInData.DocType t : issuer(form.get("orgid")).docTypes.values()) {
            list.add(obj("doctype", t.code, "description", t.description));
        }
        return Answer.json(obj("documents", list));
    }

    private Answer parameters(Map<String, String> form) throws ApiError {
        signedClient(form, "orgid", "doctype");
        List<Object> list = new ArrayList<>();
        for (StandInData.Param p : docType(issuer(form.get("orgid")), form.get("doctype")).params) {
            list.add(obj("label", p.label, "paramname", p.name,
                    "valuelist", p.valueList.isEmpty() ? null : p.valueList, "example", p.example));
        }
        return Answer.json(list);
    }

    private Answer pullDocument(StandInData.Account account, Map<String, String> form) throws ApiError {
        StandInData.Issuer issuer = issuer(required(form, "orgid"));
        StandInData.DocType type = docType(issuer, required(form, "doctype"));
        if (!"Y".equals(form.get("consent"))) {
            throw new ApiError(400, "invalid_request", "The user's consent (consent=Y) is required");
        }
        for (StandInData.Param p : type.params) {
            String value = form.get(p.name);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(400, "invalid_request", p.label + " is required");
            }
            if (!p.valueList.isEmpty() && !Arrays.asList(p.valueList.split(",")).contains(value.trim())) {
                throw new ApiError(400, "invalid_request", p.label + " must be one of " + p.valueList);
            }
        }
        StandInData.Record found = null;
        for (StandInData.Record r : type.records) {
            boolean match = true;
            for (Map.Entry<String, String> e : r.form.entrySet()) {
                String value = form.get(e.getKey());
                match &= value != null && value.trim().equalsIgnoreCase(e.getValue());
            }
            if (match) {
                found = r;
            }
        }
        if (found == null) {
            throw new ApiError(404, "not_found", "No " + type.description + " matches the details entered");
        }
        if (findDoc(account, found.uri) == null) {
            StandInData.Doc doc = new StandInData.Doc();
            doc.uri = found.uri;
            doc.name = type.description;
            doc.doctype = type.code;
            doc.description = type.description;
            doc.issuerId = issuer.orgId;
            doc.issuer = issuer.name;
            doc.date = today();
            doc.mime = found.mime;
            doc.bytes = found.bytes;
            account.issued.add(doc);
        }
        return Answer.json(obj("uri", found.uri));
    }

    private void signedClient(Map<String, String> form, String... signed) throws ApiError {
        if (!clientId.equals(form.get("clientid"))) {
            throw new ApiError(401, "invalid_client", "Unknown clientid");
        }
        String ts = required(form, "ts");
        long seconds;
        try {
            seconds = Long.parseLong(ts);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "invalid_request", "ts must be a Unix time in seconds");
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - seconds) > TS_WINDOW_S) {
            throw new ApiError(400, "invalid_request", "ts is outside the allowed window");
        }
        StringBuilder raw = new StringBuilder(clientSecret).append(clientId);
        for (String field : signed) {
            raw.append(required(form, field));
        }
        raw.append(ts);
        String expected = String.format("%064x", new BigInteger(1, sha256(raw.toString().getBytes(StandardCharsets.UTF_8))));
        if (!expected.equals(form.get("hmac"))) {
            throw new ApiError(401, "invalid_hmac", "hmac does not match the request");
        }
    }

    private StandInData.Issuer issuer(String orgId) throws ApiError {
        StandInData.Issuer issuer = data.issuers.get(orgId);
        if (issuer == null) {
            throw new ApiError(404, "not_found", "No issuer with orgid " + orgId);
        }
        return issuer;
    }

    private static StandInData.DocType docType(StandInData.Issuer issuer, String code) throws ApiError {
        StandInData.DocType type = issuer.docTypes.get(code);
        if (type == null) {
            throw new ApiError(404, "not_found", issuer.name + " issues no doctype " + code);
        }
        return type;
    }

    // ---------------------------------------------------------------- helpers

    private static StandInData.Folder findFolder(StandInData.Account account, String id) {
        for (StandInData.Folder f : account.folders) {
            if (f.id.equals(id)) {
                return f;
            }
        }
        return null;
    }

    private static String folderPath(StandInData.Account account, StandInData.Folder folder) {
        String path = "";
        for (StandInData.Folder f = folder; f != null; f = f.parent.isEmpty() ? null : findFolder(account, f.parent)) {
            path = "/" + f.name + path;
        }
        return path;
    }

    private static StandInData.Doc findDoc(StandInData.Account account, String uri) {
        for (StandInData.Doc d : account.issued) {
            if (d.uri.equals(uri)) {
                return d;
            }
        }
        for (StandInData.Doc d : account.uploaded) {
            if (d.uri.equals(uri)) {
                return d;
            }
        }
        return null;
    }

    private static boolean contentMatches(String mime, byte[] b) {
        switch (mime) {
            case "application/pdf":
                return b.length > 4 && b[0] == '%' && b[1] == 'P' && b[2] == 'D' && b[3] == 'F';
            case "image/png":
                return b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
            default:
                return b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8;
        }
    }

    private String hmac(byte[] bytes) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(clientSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    private String randomToken(int n) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(n));
    }

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    private static void allow(String method, String... allowed) throws ApiError {
        if (!Arrays.asList(allowed).contains(method)) {
            throw new ApiError(405, "invalid_request", method + " is not allowed here");
        }
    }

    private static String required(Map<String, String> form, String key) throws ApiError {
        String value = form.get(key);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, "invalid_request", key + " is required");
        }
        return value;
    }

    private static Map<String, String> query(HttpExchange ex) {
        return parse(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("application/x-www-form-urlencoded")) {
            return new HashMap<>();
        }
        return parse(new String(body, StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            map.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, o);
            }
            sb.append(']');
        } else {
            String s = value.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
