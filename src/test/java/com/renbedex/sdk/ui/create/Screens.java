package com.renbedex.sdk.ui.create;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbedex.Support;
import com.renbedex.sdk.AuthenticationListener;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.RenbeDexRootActivityProvider;
import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.CreateTransactionActivity;
import com.renbedex.sdk.utility.Error;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the SDK's create and prepare screens as a user does, from the facade on. */
final class Screens {

    static final String ANN = "ann.archer@bluewave.example";

    private Screens() {
    }

    /** Logs in through the facade against the stub server and opens the create screen from a root activity. */
    static Activity openCreateScreen(String email, String password) throws Exception {
        RenbeDex.setServerAddress(Support.server().url());
        final AtomicReference<Object> result = new AtomicReference<>();
        RenbeDex.getInstance().login(email, password, new AuthenticationListener() {
            public void loginSucceeded(User user, boolean first) { result.set(user); }
            public void loginFailed(Error error) { result.set(error); }
        });
        Support.waitFor("the log-in", () -> result.get() != null);
        assertTrue(String.valueOf(result.get()), result.get() instanceof User);
        final Activity root = Robolectric.buildActivity(Activity.class).setup().get();
        RenbeDex.getInstance().setRootActivityProvider(new RenbeDexRootActivityProvider() {
            public Activity getRootActivityForSdkUserInterface() { return root; }
        });
        RenbeDex.getInstance().createNewTransactionUsingSdkUserInterface();
        return started(root);
    }

    /** Ann (active plan) opens the create screen and names a new transaction. */
    static Activity newTransaction(String name) throws Exception {
        Activity create = openCreateScreen(ANN, "Archer2024!");
        type(create, "createTransactionMain_nameTextField", name);
        tap(create, "createTransactionMain_confirmButton");
        return create;
    }

    /** Taps the documents header and answers the document picker with a new PDF of this name. */
    static void addDocument(Activity create, String name) throws Exception {
        int before = CreateTransactionActivity.transaction.getDocuments().size();
        tap(create, "documentHeaderCell_cellButton");
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf(name))));
        Support.waitFor("document " + name, () -> CreateTransactionActivity.transaction.getDocuments().size() > before);
        idle();
    }

    /** Adds a recipient by hand through the add-recipient screen. */
    static void addRecipient(Activity create, String first, String last, String email) {
        tap(create, "recipientHeaderCell_recipientsButton");
        Activity add = started(create);
        type(add, "addRecipientMainView_firstNameEditText", first);
        type(add, "addRecipientMainView_lastNameEditText", last);
        type(add, "addRecipientMainView_emailEditText", email);
        tap(add, "addRecipientMainView_confirmButton");
        returnTo(create, add);
    }

    /** Builds and shows the activity the given one started last. */
    static Activity started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        try {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands a finished child's result back to the activity that started it. */
    static void returnTo(Activity parent, Activity child) {
        assertTrue(child + " still open", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static <T extends View> T view(Activity activity, String id) {
        return view(activity.getWindow().getDecorView(), id);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(View parent, String id) {
        T view = (T) parent.findViewById(id(id));
        assertTrue("no view " + id, view != null);
        return view;
    }

    static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The shown rows holding a text view with this id, in screen order. */
    static List<View> rows(Activity activity, String listId, String textId) {
        List<View> rows = new ArrayList<>();
        ViewGroup list = view(activity, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id(textId)) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The shown row whose text view with this id reads this text. */
    static View row(Activity activity, String listId, String textId, String text) {
        for (View row : rows(activity, listId, textId)) {
            if (text.equals(((TextView) row.findViewById(id(textId))).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void tap(Activity activity, String id) {
        tap(view(activity, id));
    }

    static void tap(View view) {
        assertTrue("view disabled: " + view, view.isEnabled());
        view.performClick();
        idle();
    }

    static void type(Activity activity, String id, String text) {
        TextView field = view(activity, id);
        field.setText(text);
        idle();
    }

    static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** Lets animations and posted work run for about a second. */
    static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** A one-page PDF in the app's files, as a document picker would hand it over. */
    static File pdf(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(file);
        }
        return file;
    }

    /** Ann's stored package with this name, once the sync queue has brought it to the given state. */
    static Map<String, Object> onServer(final String name, final Predicate<Map<String, Object>> state) throws Exception {
        final AtomicReference<Map<String, Object>> found = new AtomicReference<>();
        Support.waitFor("package " + name + " on the server", () -> {
            for (Map<String, Object> p : Support.server().getPackagesOf(ANN)) {
                if (name.equals(p.get("name")) && state.test(p)) {
                    found.set(p);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** The values under this key of each map in the package's list, e.g. names(pkg, "documents", "name"). */
    @SuppressWarnings("unchecked")
    static List<Object> each(Map<String, Object> pkg, String list, String key) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> item : (List<Map<String, Object>>) pkg.get(list)) {
            values.add(item.get(key));
        }
        return values;
    }

    /** The role whose first signer has this email, or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> role(Map<String, Object> pkg, String email) {
        for (Map<String, Object> role : (List<Map<String, Object>>) pkg.get("roles")) {
            List<Map<String, Object>> signers = (List<Map<String, Object>>) role.get("signers");
            if (!signers.isEmpty() && email.equals(signers.get(0).get("email"))) {
                return role;
            }
        }
        return null;
    }

    /** The index of the role whose first signer has this email, or -1. */
    static int roleIndex(Map<String, Object> pkg, String email) {
        Map<String, Object> role = role(pkg, email);
        return role == null ? -1 : ((Number) role.get("index")).intValue();
    }

    /** The package's first signer whose value under this key is this value, or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> signer(Map<String, Object> pkg, String key, Object value) {
        for (Map<String, Object> role : (List<Map<String, Object>>) pkg.get("roles")) {
            for (Map<String, Object> signer : (List<Map<String, Object>>) role.get("signers")) {
                if (value.equals(signer.get(key))) {
                    return signer;
                }
            }
        }
        return null;
    }
}
