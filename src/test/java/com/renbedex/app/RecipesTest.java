/*
 * Drives the Recipes example class under Robolectric against the stub server, covering log-in,
 * listing, starting and creating transactions, and templates. A static block adds
 * recipes-seed.json to the seed files before the server first starts. setUp then logs the seed
 * account in over HTTP and scans environments, each only on the first test, and on every test
 * selects the environment whose URL matches the server. Tests act through Recipes, then poll with
 * Support.waitFor until a listener fills result[0] or the server's stored packages change. Screens
 * started through the SDK are read off the bare root activity's shadow, and an After check fails
 * any test whose other threads threw.
 */
package com.renbedex.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.renbedex.Support;
import com.renbedex.app.utility.FirebaseConfigManager;
import com.renbedex.sdk.AuthenticationListener;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.SyncQueueViewModel;
import com.renbedex.sdk.TemplateListListener;
import com.renbedex.sdk.TransactionListListener;
import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.CreateTransactionActivity;
import com.renbedex.sdk.utility.Error;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's usage example, run as a caller runs it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

    /** The session of the account Recipes logs in with (the test seed's). */
    private static String token;
    /**
     * Static, so only the first test runs the scan and later tests skip it. Volatile because the
     * scan's callback may set it on a thread other than the one polling it in waitFor.
     */
    private static volatile boolean scanned;
    /**
     * Collects uncaught exceptions from any thread through the handler that setUp installs. A
     * copy-on-write list lets those threads add while the test thread reads.
     */
    private static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    static {
        // Runs when the class loads, before setUp's first Support.server() call, so the stub
        // server starts with the default seed plus this file. The two are joined by the platform
        // path separator.
        Support.seed += File.pathSeparator + "src/test/resources/recipes-seed.json";
    }

    /**
     * A single slot that listener callbacks fill and waitFor polls. Non-null means a callback
     * arrived, whether with a result or an Error. JUnit makes a new instance per test, so each
     * test starts with it empty.
     */
    private final Object[] result = new Object[1];
    private StubServer server;
    /**
     * A plain activity handed to the SDK as its root. Screens that Recipes starts therefore appear
     * on this activity's shadow.
     */
    private Activity root;
    private Recipes recipes;

    @Before
    public void setUp() throws Exception {
        // Clearing first keeps one test's crashes from failing the next. The default handler
        // catches exceptions on threads that the test's own assertions never reach.
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        server = Support.server();
        // Only the first test logs in over HTTP. The static session is then reused, for example by
        // usesTemplates to create a template as the Recipes account.
        if (token == null) {
            token = (String) Support.call("POST", "/auth", null, "{\"email\":\"email\",\"password\":\"password\"}").get("sessionToken");
        }
        root = Robolectric.buildActivity(Activity.class).setup().get();
        if (!scanned) {
            // Settings are fetched and the main looper is idled before the scan. This lets the
            // scan see the server URL that Support.server() stored under "us".
            FirebaseConfigManager.getSharedInstance().fetchSettings(root);
            shadowOf(Looper.getMainLooper()).idle();
            EnvironmentsViewModel.scanAllEnvironments(() -> scanned = true, false);
            Support.waitFor("the server scan", () -> scanned);
        }
        // Selects each environment whose URL equals the stub server's. If several match, the last
        // one wins; if none does, the selection stays as it was.
        List<Environment> environments = EnvironmentsViewModel.getEnvironments();
        for (int i = 0; i < environments.size(); i++) {
            if (environments.get(i).getServerURL().equals(server.url())) {
                EnvironmentsViewModel.selectEnvironment(i);
            }
        }
        // A new Recipes is built per test after the environment is chosen. The root provider is
        // what lets the SDK start its screens from root.
        recipes = new Recipes();
        recipes.setup();
        RenbeDex.getInstance().setRootActivityProvider(() -> root);
    }

    @After
    public void nothingCrashedInTheBackground() {
        // Compares string forms so a failure lists every crash. An empty list prints as [].
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void setsUpAndLogsIn() throws Exception {
        recipes.login(new AuthenticationListener() {
            @Override
            public void loginSucceeded(User user, boolean isFirstLogin) {
                result[0] = user.getEmail() + " at " + RenbeDex.getServerAddress();
            }

            @Override
            public void loginFailed(Error error) {
                result[0] = error;
            }
        });
        Support.waitFor("the log-in", () -> result[0] != null);
        assertEquals("email at " + server.url(), result[0]);
    }

    @Test
    public void listsTheTransactionsAwaitingMySignature() throws Exception {
        // The transaction just sent to this account must be among the listed ids. On failure the
        // assertion message shows the ids or the Error.
        String id = sentToMe();
        recipes.getTransactionList(new TransactionListListener() {
            @Override
            public void downloadTransactionListSucceeded(Transaction.TransactionFilter filter, int page, ArrayList<Transaction> transactions, int totalCount) {
                List<String> ids = new ArrayList<>();
                for (Transaction transaction : transactions) {
                    ids.add(transaction.getId());
                }
                result[0] = ids;
            }

            @Override
            public void downloadTransactionListFailed(Error error) {
                result[0] = error;
            }
        });
        Support.waitFor("the list", () -> result[0] != null);
        assertTrue(result[0].toString(), ((List<?>) result[0]).contains(id));
    }

    @Test
    public void startsATransaction() throws Exception {
        // After startTransaction, root must start the SDK's MainActivity, and that activity must
        // hold the transaction that was just sent.
        String id = sentToMe();
        recipes.startTransaction();
        Intent started = startedFromRoot();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, MainActivity.transaction.getId());
    }

    @Test
    public void startsNothingWhenNothingAwaitsMySignature() throws Exception {
        // Trashes every SENT package of the other seed sender so nothing it sent awaits this
        // account. The test then expects an empty list and no screen started from root.
        String ann = (String) Support.call("POST", "/auth", null, "{\"email\":\"ann.archer@bluewave.example\",\"password\":\"Archer2024!\"}").get("sessionToken");
        for (Map<String, Object> sent : server.getPackagesOf("ann.archer@bluewave.example")) {
            if ("SENT".equals(sent.get("status"))) {
                Support.call("POST", "/api/packages/" + sent.get("id"), ann, "{\"trashed\":true}");
            }
        }
        recipes.startTransaction();
        recipes.getTransactionList(new TransactionListListener() {
            @Override
            public void downloadTransactionListSucceeded(Transaction.TransactionFilter filter, int page, ArrayList<Transaction> transactions, int totalCount) {
                result[0] = transactions;
            }

            @Override
            public void downloadTransactionListFailed(Error error) {
                result[0] = error;
            }
        });
        Support.waitFor("the list", () -> result[0] != null);
        // Running the looper for two more seconds gives a late start from startTransaction time to
        // appear before the final check.
        long later = System.currentTimeMillis() + 2000;
        Support.waitFor("two more seconds", () -> System.currentTimeMillis() > later);
        assertEquals("[]", result[0].toString());
        assertNull(shadowOf(root).peekNextStartedActivity());
    }

    @Test
    public void createsATransactionWithCode() throws Exception {
        // Logs in first, then writes a one-page blank PDF with PDFBox into the app's files
        // directory and passes its file URI to Recipes.
        logIn();
        File pdf = new File(root.getFilesDir(), "declaration.pdf");
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(pdf);
        }
        recipes.createTransactionWithCode(Uri.fromFile(pdf));
        assertEquals(MainActivity.class.getName(), startedFromRoot().getComponent().getClassName());

        // Pushes the sync queue so the new transaction reaches the server. The test then waits
        // until a stored package shows SENT together with the recipient's email.
        SyncQueueViewModel.syncAll();
        Support.waitFor("the sent transaction on the server", () -> mine("status=SENT", "email=johnsnow@winterfell.com") != null);
        Map<String, Object> sent = mine("email=johnsnow@winterfell.com");
        assertEquals("en", sent.get("language"));
        // Keeps the id of the role whose text holds the recipient's email; if several match, the
        // last wins, and it stays null if none does. The documents text must then name the
        // declaration and refer to that role.
        String john = null;
        for (Object role : (List<?>) sent.get("roles")) {
            john = role.toString().contains("johnsnow@winterfell.com") ? (String) ((Map<?, ?>) role).get("id") : john;
        }
        assertTrue(sent.get("documents").toString(), sent.get("documents").toString().matches(".*name=Declaration of legitimacy.*role=" + john + ".*"));
    }

    @Test
    public void createsATransactionWithTheSdkScreens() throws Exception {
        recipes.createTransactionWithUserInterface();
        assertEquals(CreateTransactionActivity.class.getName(), startedFromRoot().getComponent().getClassName());
    }

    @Test
    public void usesTemplates() throws Exception {
        // Creates a template over HTTP as the Recipes account and expects it first in the template
        // list. The test then waits for a transaction with the template's description and for the
        // template to be prefetched.
        String templateId = (String) Support.call("POST", "/api/packages", token,
                "{\"name\":\"Offer letter\",\"type\":\"TEMPLATE\",\"description\":\"Job offer\"}").get("id");
        recipes.getTemplateList(new TemplateListListener() {
            @Override
            public void downloadingTemplateListSucceeded(Template.TemplateFilter filter, int page, ArrayList<Template> templates, int totalCount) {
                result[0] = templates.get(0).getId();
            }

            @Override
            public void downloadingTemplateListFailed(Error error) {
                result[0] = error;
            }
        });
        Support.waitFor("the template list", () -> result[0] != null);
        assertEquals(templateId, result[0]);

        recipes.createTransactionWithTemplates();
        Support.waitFor("the transaction from the template", () -> mine("description=Job offer") != null);

        recipes.downloadTemplateForOfflineUse();
        Support.waitFor("the template kept for offline use", () -> RenbeDex.getInstance().isTransactionPreFetched(templateId));
    }

    private void logIn() throws Exception {
        // Waits until result[0] holds the User. A failed log-in calls fail() inside the callback
        // instead of filling the slot.
        recipes.login(new AuthenticationListener() {
            @Override
            public void loginSucceeded(User user, boolean isFirstLogin) {
                result[0] = user;
            }

            @Override
            public void loginFailed(Error error) {
                fail(error.toString());
            }
        });
        Support.waitFor("the log-in", () -> result[0] != null);
    }

    /** A transaction another sender sends to the Recipes account, signing in one role. */
    private static String sentToMe() throws Exception {
        // Logs in as the other seed sender and clones the tpl-offer package. It makes the Recipes
        // account, "email", the only signer of each SIGNER role, then sets the package to SENT and
        // returns its id.
        String ann = (String) Support.call("POST", "/auth", null, "{\"email\":\"ann.archer@bluewave.example\",\"password\":\"Archer2024!\"}").get("sessionToken");
        String id = (String) Support.call("POST", "/api/packages/tpl-offer/clone", ann, "{\"name\":\"Offer for Sam\"}").get("id");
        for (Object role : (List<?>) Support.call("GET", "/api/packages/" + id, ann, null).get("roles")) {
            if ("SIGNER".equals(((Map<?, ?>) role).get("type"))) {
                Support.call("PUT", "/api/packages/" + id + "/roles/" + ((Map<?, ?>) role).get("id"), ann,
                        "{\"signers\":[{\"firstName\":\"Sam\",\"lastName\":\"Caller\",\"email\":\"email\"}]}");
            }
        }
        Support.call("POST", "/api/packages/" + id, ann, "{\"status\":\"SENT\"}");
        return id;
    }

    /** The Recipes account's transaction named "My Transaction" whose stored form holds all these texts. */
    private Map<String, Object> mine(String... texts) {
        // Filters by name and type first, then requires every given text in the map's string form;
        // for example, "status=SENT" matches a map printing status=SENT. With no texts, the first
        // such package is returned, and null when none matches.
        for (Map<String, Object> found : server.getPackagesOf("email")) {
            boolean all = "My Transaction".equals(found.get("name")) && "PACKAGE".equals(found.get("type"));
            for (String text : texts) {
                all &= found.toString().contains(text);
            }
            if (all) {
                return found;
            }
        }
        return null;
    }

    private Intent startedFromRoot() throws Exception {
        // Waits with peek so the intent is not consumed, then takes it with get, so a later check
        // sees only newer starts.
        Support.waitFor("a screen started from the root activity", () -> shadowOf(root).peekNextStartedActivity() != null);
        return shadowOf(root).getNextStartedActivity();
    }
}
