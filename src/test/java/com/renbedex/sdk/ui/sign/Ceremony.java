package com.renbedex.sdk.ui.sign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbedex.Support;
import com.renbedex.sdk.AuthenticationListener;
import com.renbedex.sdk.R;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.RenbeDexListener;
import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.DocumentViewer;
import com.renbedex.sdk.ui.models.Approval;
import com.renbedex.sdk.ui.models.Document;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Error;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the SDK's signing screens as a host app and a signer do, from the facade on. */
final class Ceremony {

    static final String ANN = "ann.archer@bluewave.example";
    static final String ANN_PASSWORD = "Archer2024!";
    static final String BOB = "bob.baker@bluewave.example";
    static final String BOB_PASSWORD = "Baker2024!";

    /** What the host's RenbeDexListener heard, one "method [arguments]" each. */
    static final List<String> heard = new CopyOnWriteArrayList<>();

    /** The host activity the facade starts the SDK's screens from. */
    static Activity root;

    /** The screens built so far; a new log-in closes them, as leaving the app would. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    private Ceremony() {
    }

    /** Logs in through the facade, as a host app does, and sets the host's listener and root activity. */
    static void logIn(String email, String password) throws Exception {
        RenbeDex.setServerAddress(Support.server().url());
        final AtomicReference<Object> login = new AtomicReference<>();
        RenbeDex.getInstance().login(email, password, new AuthenticationListener() {
            public void loginSucceeded(User user, boolean first) { login.set(user); }
            public void loginFailed(Error error) { login.set(error); }
        });
        for (ActivityController<? extends Activity> screen : screens) {
            screen.destroy();
        }
        screens.clear();
        Support.waitFor("the log-in", () -> login.get() != null);
        assertTrue(String.valueOf(login.get()), login.get() instanceof User);
        heard.clear();
        RenbeDex.getInstance().setListener((RenbeDexListener) Proxy.newProxyInstance(Ceremony.class.getClassLoader(),
                new Class<?>[]{RenbeDexListener.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "host";
                    }
                    heard.add(method.getName() + " " + Arrays.toString(args));
                    return null;
                }));
        root = Robolectric.buildActivity(Activity.class).setup().get();
        RenbeDex.getInstance().setRootActivityProvider(() -> root);
    }

    /** Logs in and starts the transaction through the facade; the SDK's screen it opens, built from the started intent. */
    static MainActivity open(String email, String password, String id) throws Exception {
        logIn(email, password);
        RenbeDex.getInstance().startTransactionWithId(id, false);
        Support.waitFor("the start of " + id, () -> shadowOf(root).peekNextStartedActivity() != null);
        return (MainActivity) show(shadowOf(root).getNextStartedActivity());
    }

    /** A session on the server, for setting up packages through its HTTP API. */
    static String session(String email, String password) throws Exception {
        return (String) Support.call("POST", "/auth", null, "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").get("sessionToken");
    }

    /**
     * Ann's sent copy of the expense claim in which her approval has no fields, so she can only accept
     * it; optionally without Bob's approval, and not completing itself once all have signed.
     */
    static String expensesToAccept(boolean withBob, boolean autocomplete) throws Exception {
        String ann = session(ANN, ANN_PASSWORD);
        String id = (String) Support.call("POST", "/api/packages/pk-expenses/clone", ann, "{\"name\":\"Expense acceptance\"}").get("id");
        String approvals = "/api/packages/" + id + "/documents/doc-expenses/approvals";
        Support.call("POST", approvals, ann, "{\"id\":\"apr-exp-ann\",\"fields\":[]}");
        if (!withBob) {
            Support.call("DELETE", approvals + "/apr-exp-bob", ann, null);
        }
        Support.call("PUT", "/api/packages/" + id, ann, "{\"autocomplete\":" + autocomplete + "}");
        assertEquals("SENT", Support.call("PUT", "/api/packages/" + id, ann, "{\"status\":\"SENT\"}").get("status"));
        return id;
    }

    /** Builds and shows the activity the given one started last (for a result or not). */
    static Activity started(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing started by " + from, intent);
        shadowOf(from).getNextStartedActivity();
        return show(intent);
    }

    private static Activity show(Intent intent) {
        try {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            screens.add(screen);
            idle(2000);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands a finished child's result back to the activity that started it. */
    static void returnTo(Activity parent, Activity child) {
        assertTrue(child + " still open", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(2000);
    }

    /** Accepts the consent screen the ceremony opened and returns to it. */
    static void acceptConsent(MainActivity main) {
        Activity consent = started(main);
        tap(consent, R.id.acceptDocumentPanel_button);
        idle(1000);
        returnTo(main, consent);
    }

    /** Shows the field's page and taps the screen at the field's centre. */
    static void tapField(MainActivity main, Field field) {
        DocumentViewer viewer = main.findViewById(R.id.mainActivitySDK_documentViewer);
        viewer.gotoPage(field.getDocument().getId(), field.getPage(), false);
        idle(500);
        Point centre = viewer.convertLocationFromCurrentPageToLocationOnView(new Point(
                (int) (field.getLeft() + field.getWidth() / 2), (int) (field.getTop() + field.getHeight() / 2)));
        tapAt(viewer, centre.x, centre.y);
    }

    /** A finger down and up on the screen at this point of the view. */
    static void tapAt(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y);
        touch(view.getRootView(), MotionEvent.ACTION_UP, at[0] + x, at[1] + y);
        idle(1000);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Types into the text dialog a field tap opened and confirms it. */
    static void enterText(MainActivity main, String text) {
        GeneralDialogBoxView dialog = dialog(main);
        assertNotNull("no text dialog", dialog);
        ((TextView) dialog.findViewById(R.id.GeneralDialogBoxTextField)).setText(text);
        tap(dialog.findViewById(R.id.GeneralDialogBoxConfirmButton));
    }

    /** Draws a stroke on the signature pad of the capture screen a signature tap opened, then accepts it. */
    static void drawSignature(MainActivity main) {
        Activity capture = started(main);
        View pad = capture.findViewById(R.id.captureSignatureDialog_captureView);
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        for (int i = 1; i < 10; i++) {
            touch(pad, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + (i % 3) * 10);
        }
        touch(pad, MotionEvent.ACTION_UP, 160, 40);
        idle(500);
        tap(capture, R.id.captureSignatureDialog_acceptButton);
        returnTo(main, capture);
    }

    /** The field of the open transaction with this id. */
    static Field field(String id) {
        for (Document document : MainActivity.transaction.getDocuments()) {
            for (Approval approval : document.getApprovals()) {
                for (Field field : approval.getFields()) {
                    if (id.equals(field.getId())) {
                        return field;
                    }
                }
            }
        }
        throw new AssertionError("no field " + id);
    }

    /** The dialog box shown on this screen's dialog layer, or null. */
    static GeneralDialogBoxView dialog(Activity activity) {
        return find(activity.getWindow().getDecorView(), GeneralDialogBoxView.class);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list that shows this text. */
    static View rowShowing(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Support.shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    static void tap(View view) {
        assertNotNull(view);
        assertTrue("enabled: " + view, view.isEnabled());
        view.performClick();
        idle(1000);
    }

    /** A button's text reads on its background colour (or tint): a contrast of 3 to 1 at least. */
    static void readable(View view) {
        TextView button = (TextView) view;
        int back = button.getBackground() instanceof ColorDrawable ? ((ColorDrawable) button.getBackground()).getColor() : button.getBackgroundTintList().getDefaultColor();
        assertTrue(button.getText() + " on its colour", ColorUtils.calculateContrast(button.getCurrentTextColor(), back) >= 3);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets animations, posted work and background work run for about this long. */
    static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The server's events of the package, "actor: text" each. */
    static List<String> events(String id) {
        List<String> events = new ArrayList<>();
        for (Map<String, Object> event : Support.server().getEvents(id)) {
            events.add(event.get("actor") + ": " + event.get("text"));
        }
        return events;
    }

    /** Waits until the server has recorded this event for the package. */
    static void awaitEvent(String id, String event) throws Exception {
        Support.waitFor(event, () -> events(id).contains(event));
    }

    /** The document, approval or field with this id in the server's copy of a package. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> item(Map<String, Object> pkg, String id) {
        for (Map<String, Object> document : (List<Map<String, Object>>) pkg.get("documents")) {
            if (id.equals(document.get("id"))) {
                return document;
            }
            for (Map<String, Object> approval : (List<Map<String, Object>>) document.get("approvals")) {
                if (id.equals(approval.get("id"))) {
                    return approval;
                }
                for (Map<String, Object> field : (List<Map<String, Object>>) approval.get("fields")) {
                    if (id.equals(field.get("id"))) {
                        return field;
                    }
                }
            }
        }
        throw new AssertionError("no " + id + " in " + pkg.get("id"));
    }

    /** The package on the server once it satisfies the condition (the sync queue runs in the background). */
    static Map<String, Object> onServer(String id, Predicate<Map<String, Object>> condition) throws Exception {
        Support.waitFor("package " + id + " on the server", () -> condition.test(Support.server().getPackage(id)));
        return Support.server().getPackage(id);
    }
}
