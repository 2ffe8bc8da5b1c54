/*
 * Drives DocumentRepository and NetworkHelper against the local HTTP server from the
 * DigiLockerServer rule, checking both the app's stored state and the server's own view of tokens.
 * Most tests first call link, which fetches an authorization code over plain HTTP and trades it,
 * with its PKCE verifier, for tokens. A test then starts a repository job and blocks in await,
 * which spins Robolectric's main looper until a listener flag is set. Outcome and Profile record
 * what the listeners receive. userStatus and refreshStatus ask the server directly whether a token
 * still works.
 */
package com.coloros.oppodocvault.repository;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.coloros.oppodocvault.DigiLockerServer;
import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.DocVaultApplication;
import com.coloros.oppodocvault.cache.DocumentItem;
import com.coloros.oppodocvault.cache.DocumentRecord;
import com.coloros.oppodocvault.cache.UserDetails;
import com.coloros.oppodocvault.crypto.TokenUtils;
import com.coloros.oppodocvault.preferences.NetworkPreferences;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.repository.network.listener.ResultListener;
import com.coloros.oppodocvault.utils.VaultConstants;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.digilocker.DigiLockerStandIn;

/**
 * DocumentRepository's network jobs against the DigiLocker stand-in (stubs/digilocker), started
 * here and given to the app through docvault.api.base. Its data file holds the account and
 * documents named below.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentRepositoryNetworkTest {

    /**
     * Document URIs held in the server's data. The first two arrive through the issued sync and
     * the two UPLD ones through the uploaded folders. The marksheet arrives only after the pull in
     * aDocumentIsPulledThroughItsIssuersForm.
     */
    private static final String LICENSE_URI = "000048-DRVLC-KA0120190012345";
    private static final String PAN_URI = "001891-PANCR-ABCPV1234K";
    private static final String PHOTO_URI = "in.gov.digilocker-UPLD-7f3a9c21";
    private static final String BIRTH_URI = "in.gov.digilocker-UPLD-b24e6d05";
    private static final String MARKSHEET_URI = "000027-HSCER-12345672015";
    /**
     * A path no server document uses; documents inserted under it are kept on the device only.
     */
    private static final String LOCAL_URI = "/local/my-card";

    @Rule
    public FreshApp fresh = new FreshApp();

    /**
     * Exposes the running server as digiLocker.server. Its setters, stop and tamperNextDownload
     * change its answers in the middle of a test.
     */
    @Rule
    public DigiLockerServer digiLocker = new DigiLockerServer();

    private Context context;
    private DocumentRepository repository;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        repository = DocumentRepository.getInstance(context);
    }

    @Test
    public void linkExchangesTheCodeAndItsVerifierForStoredTokens() throws Exception {
        link();

        assertNotNull(repository.getRefreshToken());
        // A token that was just issued lies outside the expiry margin, so it counts as valid. A
        // 200 from /user shows the server accepts it too.
        assertFalse(NetworkHelper.isTokenExpired(context));
        assertEquals(200, userStatus(repository.getAccessToken()));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndAValidOneKept() throws Exception {
        // Within NetworkHelper's 10 s margin, so the token counts as expired at once.
        digiLocker.server.setTokenLifetime(5);
        // The 5 s token is expired at once. The lifetime goes back to 3600 only after linking, so
        // the refreshed token will be a valid one.
        link();
        String expired = repository.getAccessToken();
        assertTrue(NetworkHelper.isTokenExpired(context));
        digiLocker.server.setTokenLifetime(3600);

        Outcome refreshed = new Outcome();
        NetworkHelper.refreshAccessToken(context, refreshed);
        await(refreshed);
        assertEquals("Token Refreshed and added to db", refreshed.success);
        assertNotEquals(expired, repository.getAccessToken());
        assertEquals(200, userStatus(repository.getAccessToken()));

        Outcome kept = new Outcome();
        NetworkHelper.refreshAccessToken(context, kept);
        // No await here: with a valid token, the listener is called before refreshAccessToken
        // returns.
        assertEquals("Token not expired", kept.success);
    }

    @Test
    public void aProfileLoadWhoseTokenRefreshFailsGetsTheError() throws Exception {
        digiLocker.server.setTokenLifetime(5);
        link();
        // With the token already expired, loadUserDetails must refresh first. Stopping the server
        // makes that refresh fail, and the failure arrives through onAccessToken.
        digiLocker.server.stop();
        Profile profile = new Profile();
        repository.loadUserDetails(profile);
        await(() -> profile.done);
        assertNotNull(profile.error);
    }

    @Test
    public void profileComesFromTheNetworkThenFromTheEncryptedCache() throws Exception {
        link();
        Profile fetched = new Profile();
        repository.loadUserDetails(fetched);
        await(() -> fetched.done);
        assertNull(fetched.error, fetched.error);
        assertEquals("Asha Verma", fetched.user.getName());
        // The stored value differs from the plain name, so the cached profile is not kept as plain
        // text in NetworkPreferences.
        assertNotEquals("Asha Verma", NetworkPreferences.getInstance(context).getString("name"));

        digiLocker.server.stop();
        Profile cached = new Profile();
        repository.loadUserDetails(cached);
        // No await here: with the server stopped, the profile is answered from the cache before
        // loadUserDetails returns.
        assertTrue(cached.done);
        assertEquals("5e1f0c2a-8d3b-4c6e-9a7f-2b4d6e8f0a13", cached.user.getDigilockerId());
        assertEquals("Asha Verma", cached.user.getName());
        assertEquals("15081990", cached.user.getDob());
        assertEquals("F", cached.user.getGender());
    }

    @Test
    public void issuedSyncStoresTheDocumentsAndMarksTheirRecommendationsFetched() throws Exception {
        link();
        syncIssued();

        DocumentEntity license = repository.findDocument(LICENSE_URI);
        assertEquals("Driving License", license.getDocumentName());
        assertTrue(license.isIssued());
        assertNotNull(repository.findDocument(PAN_URI));
        // getIssuerNames lists recommended documents not yet fetched. The two synced documents
        // drop out, and an unfetched one stays.
        List<String> pending = valueOf(repository.getIssuerNames());
        assertFalse(pending.contains("Driving License"));
        assertFalse(pending.contains("PAN Verification Record"));
        assertTrue(pending.contains("Class X Marksheet"));

        // A second sync must update rather than duplicate, so there are still exactly two
        // non-local documents.
        syncIssued();
        assertEquals(2, repository.getNonLocalDocuments().size());
    }

    @Test
    public void uploadedSyncStoresEveryFolderAndPrunesWhatIsGone() throws Exception {
        link();
        String goneUri = "in.gov.digilocker-UPLD-deleted";
        // Seeds an uploaded document that the server no longer lists, which the sync must remove.
        assertTrue(repository.saveDocument(new DocumentEntity("Old Scan", "", goneUri, null, "01-01-2020",
                "application/pdf", 2, false, false, true, false, false, false, 0L, 0L, "All")));
        // A local document, which the sync must leave alone.
        assertTrue(repository.insertDocument("My Card", LOCAL_URI, "image/jpeg", false));

        repository.syncUploadedDocuments();
        // The folder's page is the last answer of the sync.
        await(() -> repository.findDocument(BIRTH_URI) != null);

        DocumentEntity photo = repository.findDocument(PHOTO_URI);
        assertEquals("Passport Photo", photo.getDocumentName());
        assertEquals("image/jpeg", photo.getMimeType());
        assertFalse(photo.isIssued());
        assertNull("a file no longer uploaded is pruned", repository.findDocument(goneUri));
        assertNotNull(repository.findDocument(LOCAL_URI));
    }

    @Test
    public void downloadKeepsTheFileOnlyWhenItsHmacMatches() throws Exception {
        link();
        // The issued sync has to run first so that findDocument has an entity to hand to
        // downloadDocument.
        syncIssued();

        Outcome good = new Outcome();
        repository.downloadDocument(repository.findDocument(LICENSE_URI), good);
        await(good);
        // A good download lands at FromDigiIssued/<uri>.pdf, byte for byte equal to the server's
        // file, with a PNG rendering under ConvertedImagesIssued. The success value is the PDF
        // path.
        File pdf = new File(context.getFilesDir(), "FromDigiIssued/" + LICENSE_URI + ".pdf");
        assertEquals(pdf.getPath(), good.success);
        assertArrayEquals(Files.readAllBytes(DigiLockerStandIn.defaultDir().resolve("files/driving-license.pdf")),
                Files.readAllBytes(pdf.toPath()));
        assertTrue(new File(context.getFilesDir(), "ConvertedImagesIssued/" + LICENSE_URI + ".png").length() > 0);

        // Only the next download is altered. Its HMAC then fails to match, the error is
        // authentication_error, and no PDF is left behind.
        digiLocker.server.tamperNextDownload();
        Outcome tampered = new Outcome();
        repository.downloadDocument(repository.findDocument(PAN_URI), tampered);
        await(tampered);
        assertEquals(context.getString(R.string.authentication_error), tampered.error);
        assertFalse(new File(context.getFilesDir(), "FromDigiIssued/" + PAN_URI + ".pdf").exists());

        // A file that can't be written is a failed download.
        assertTrue(new File(context.getFilesDir(), "FromDigiIssued/" + PAN_URI + ".pdf").mkdirs());
        // A directory now occupies the PDF's path, so writing fails even though this download
        // itself is untampered.
        Outcome unwritten = new Outcome();
        repository.downloadDocument(repository.findDocument(PAN_URI), unwritten);
        await(unwritten);
        assertEquals(context.getString(R.string.error_downloading_doc), unwritten.error);
    }

    @Test
    public void issuersAndTheirDocTypesComeFromThePullApi() throws Exception {
        link();
        MutableLiveData<List<DocumentRecord>> issuers = repository.fetchIssuers();
        // The wait ends on null or on a non-empty list; an empty list keeps it waiting.
        await(() -> issuers.getValue() == null || !issuers.getValue().isEmpty());
        assertEquals(6, issuers.getValue().size());
        // Each record carries the issuer id in its title and the issuer name in its path.
        assertEquals("000027", issuers.getValue().get(0).getTitle());
        assertEquals("Central Board of Secondary Education, Delhi", issuers.getValue().get(0).getPath());

        List<List<DocumentEntity>> received = new ArrayList<>();
        repository.fetchIssuerDocuments("000027", (issuer, list) -> received.add(list));
        // An issuer with no documents still calls back, and the cache keeps its key mapped to
        // null.
        repository.fetchIssuerDocuments("in.gov.nowhere", (issuer, list) -> received.add(list));
        await(() -> received.size() == 2);
        List<DocumentEntity> cbse = repository.getDocumentCache().get("000027");
        assertEquals("HSCER", cbse.get(0).getDocumentType());
        assertEquals("Class XII Marksheet", cbse.get(0).getDocumentName());
        assertEquals(2, cbse.size());
        // The callback receives a list equal to the one cached for the issuer.
        assertTrue(received.contains(cbse));
        assertTrue(repository.getDocumentCache().containsKey("in.gov.nowhere"));
        assertNull(repository.getDocumentCache().get("in.gov.nowhere"));
    }

    @Test
    public void aDocumentIsPulledThroughItsIssuersForm() throws Exception {
        link();
        MutableLiveData<List<DocumentItem>> form = repository.fetchParameters("HSCER", "000027");
        await(() -> form.getValue() == null || !form.getValue().isEmpty());
        List<DocumentItem> fields = form.getValue();
        // Each field gives its parameter name in the path and its label in the title. Its tags
        // list offered values and are empty for the roll number field.
        assertEquals("rollno", fields.get(0).getPath());
        assertTrue(fields.get(0).getTags().isEmpty());
        assertEquals("Year of Passing", fields.get(1).getTitle());
        assertTrue(fields.get(1).getTags().contains("2015"));

        HashMap<String, String> values = new HashMap<>();
        values.put("rollno", "7654321");
        values.put("year", "2015");
        Outcome notFound = new Outcome();
        repository.fetchDocumentFile("000027", "HSCER", values, notFound);
        await(notFound);
        // The server's message for a roll number that matches nothing reaches onError unchanged.
        assertEquals("No Class XII Marksheet matches the details entered", notFound.error);

        values.put("rollno", "1234567");
        Outcome pulled = new Outcome();
        repository.fetchDocumentFile("000027", "HSCER", values, pulled);
        await(pulled);
        // A pulled document answers with its URI. It reaches the database only through the next
        // issued sync, which also drops it from the pending recommendations.
        assertEquals(MARKSHEET_URI, pulled.success);
        syncIssued();
        assertNotNull(repository.findDocument(MARKSHEET_URI));
        assertFalse(valueOf(repository.getIssuerNames()).contains("Class XII Marksheet"));
    }

    @Test
    public void anUploadedFileAppearsInTheAccountsFiles() throws Exception {
        link();
        // The file is placed under files/Local before upload. After sync, its name is the file
        // name without the extension, as the Receipt check shows.
        File local = new File(context.getFilesDir(), "Local/Receipt.pdf");
        assertTrue(local.getParentFile().mkdirs());
        Files.copy(DigiLockerStandIn.defaultDir().resolve("files/birth-certificate.pdf"), local.toPath());

        Outcome uploaded = new Outcome();
        repository.uploadFile(local.getPath(), uploaded);
        await(uploaded);
        assertNull(uploaded.error, uploaded.error);
        // The success text is the server's JSON answer, whose uri field names the new upload.
        String uri = new JSONObject(uploaded.success).getString("uri");

        repository.syncUploadedDocuments();
        await(() -> repository.findDocument(uri) != null);
        DocumentEntity receipt = repository.findDocument(uri);
        assertEquals("Receipt", receipt.getDocumentName());
        assertEquals("application/pdf", receipt.getMimeType());
    }

    @Test
    public void unlinkRevokesTheAccessTokenAndKeepsOnlyLocalDocuments() throws Exception {
        link();
        String token = repository.getAccessToken();
        syncIssued();
        assertTrue(repository.insertDocument("My Card", LOCAL_URI, "image/jpeg", false));

        Outcome unlinked = new Outcome();
        repository.unlinkAccount(unlinked);
        await(unlinked);
        assertNull(unlinked.error, unlinked.error);
        // The clearing runs in the background after the listener.
        await(() -> repository.getNonLocalDocuments().isEmpty() && repository.getAccessToken() == null);
        // The local document survives unlinking, and the old access token now gets 401 from the
        // server.
        assertNotNull(repository.findDocument(LOCAL_URI));
        assertEquals(401, userStatus(token));
    }

    @Test
    public void resetRevokesBothTokensAndWipesEverything() throws Exception {
        link();
        String access = repository.getAccessToken();
        String refresh = repository.getRefreshToken();
        syncIssued();
        assertTrue(repository.insertDocument("My Card", LOCAL_URI, "image/jpeg", false));
        // A PIN is saved so that the wipe of VaultPreferences can be checked.
        assertTrue(repository.savePin("1234"));

        Outcome reset = new Outcome();
        repository.signOut(reset);
        await(reset);
        assertEquals("success", reset.success);
        // Revocation is checked on the server itself: /user rejects the access token with 401, and
        // the token endpoint refuses the refresh token with 400.
        assertEquals(401, userStatus(access));
        assertEquals(400, refreshStatus(refresh));
        // The app's data directory is the parent of its cache directory. Both the files directory
        // and the database file must be gone.
        File data = context.getCacheDir().getParentFile();
        assertFalse(new File(data, "files").exists());
        assertFalse(new File(data, "databases/vault_database").exists());
        assertNull(VaultPreferences.getInstance(context).getString("pin"));
    }

    @Test
    public void errorsReachTheListenerAsTheAppMapsThem() throws Exception {
        // link returns the code it already exchanged, so trading that code again must fail, and
        // the listener gets the server's message.
        String code = link();
        Outcome reused = new Outcome();
        repository.requestAccessToken(code, TokenUtils.generateToken(), reused);
        await(reused);
        assertEquals("The authorization code is invalid, expired or already used", reused.error);

        digiLocker.server.stop();
        Outcome offline = new Outcome();
        // With the server down, the connection failure maps to the app's no_connection_error text.
        repository.requestAccessToken("code", TokenUtils.generateToken(), offline);
        await(offline);
        assertEquals(context.getString(R.string.no_connection_error), offline.error);
    }

    /** Links the account as the app does: authorize with a PKCE challenge, then the code exchange. */
    public static String link() throws IOException {
        // The verifier stays in memory and only its hashed challenge goes to authorize. The
        // exchange must send the matching verifier, or it fails.
        DocumentRepository repository = DocumentRepository.getInstance(RuntimeEnvironment.getApplication());
        String verifier = TokenUtils.generateToken();
        String code = authorize(TokenUtils.hashToken(verifier));
        Outcome linked = new Outcome();
        repository.requestAccessToken(code, verifier, linked);
        await(linked);
        assertNull(linked.error, linked.error);
        return code;
    }

    /** Loads the authorize URL FTUAuthorizationActivity builds, as its WebView does, up to the redirect. */
    private static String authorize(String challenge) throws IOException {
        DocVaultApplication app = (DocVaultApplication) RuntimeEnvironment.getApplication();
        // The key and redirect values come from the application object, so the server sees the
        // same client the app uses.
        String url = VaultConstants.apiBase() + "authorize?response_type=code&client_id=" + app.getPrimaryKey()
                + "&redirect_uri=" + app.getRdUriValue() + "&state=approved&code_challenge=" + challenge
                + "&code_challenge_method=S256";
        // java.net.URL keeps the string as given, so any space in the key or redirect values is
        // written as %20 here.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        // With redirects not followed, the 302 itself is returned, and its Location header carries
        // the code.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));
        connection.disconnect();
        assertTrue(redirect.toString().startsWith(app.getRdUriValue() + "?code="));
        // The state sent with the request must come back unchanged.
        assertEquals("approved", redirect.getQueryParameter("state"));
        return redirect.getQueryParameter("code");
    }

    /**
     * Starts the issued-document fetch and waits for its first non-empty list. A null value ends
     * the wait and fails the assert below, while an empty list keeps waiting until the 30 s limit.
     */
    public static void syncIssued() {
        DocumentRepository repository = DocumentRepository.getInstance(RuntimeEnvironment.getApplication());
        MutableLiveData<List<DocumentEntity>> remote = repository.fetchDocuments();
        await(() -> remote.getValue() == null || !remote.getValue().isEmpty());
        assertNotNull(remote.getValue());
    }

    private int userStatus(String accessToken) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(digiLocker.server.baseUrl() + "user").openConnection();
        // Bearer auth: the tests expect 200 while the token is accepted and 401 once it is
        // revoked.
        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }

    private int refreshStatus(String refreshToken) throws IOException {
        DocVaultApplication app = (DocVaultApplication) context;
        // The client key pair sent as HTTP Basic credentials. NO_WRAP keeps the Base64 on one
        // line, since a line break would end the header.
        String creds = app.getPrimaryKey() + ":" + app.getSecondaryKey();
        HttpURLConnection connection = (HttpURLConnection) new URL(digiLocker.server.baseUrl() + "token").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.encodeToString(creds.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("grant_type=refresh_token&refresh_token=" + refreshToken).getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }

    /** Runs the main looper, where Volley and Room deliver, until done holds (30 s at most). */
    public static void await(BooleanSupplier done) {
        // The condition is checked before the deadline, so a result that arrives on the last pass
        // still counts. 30000 ms at 10 ms sleeps allows about 3000 passes.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // idle runs the tasks already due on the main looper, so callbacks run on the test
            // thread and the listeners' plain fields are read on the thread that wrote them.
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause gives background work time to post its next result before the next pass.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    public static void await(Outcome outcome) {
        await(() -> outcome.done);
    }

    /**
     * Registers an observer and waits for at least one emission, then removes the observer so it
     * does not outlive the call. It returns the last value seen, since LiveData may deliver more
     * than one.
     */
    private static <T> T valueOf(LiveData<T> data) {
        List<T> values = new ArrayList<>();
        Observer<T> observer = values::add;
        data.observeForever(observer);
        await(() -> !values.isEmpty());
        data.removeObserver(observer);
        return values.get(values.size() - 1);
    }

    /**
     * Records the result of one ResponseListener call. done never resets, so each request gets a
     * new Outcome.
     */
    public static final class Outcome implements ResponseListener {
        String success;
        String error;
        boolean done;

        @Override
        public void onSuccess(String response) {
            success = response;
            done = true;
        }

        @Override
        public void onError(String errorMessage) {
            error = errorMessage;
            done = true;
        }
    }

    /**
     * Any onAccessToken call is recorded as the error. That is how the tests tell a failed load
     * from one that produced a user.
     */
    private static final class Profile implements ResultListener {
        UserDetails user;
        String error;
        boolean done;

        @Override
        public void onResult(UserDetails user) {
            this.user = user;
            done = true;
        }

        @Override
        public void onAccessToken(String accessToken) {
            error = accessToken;
            done = true;
        }
    }
}
