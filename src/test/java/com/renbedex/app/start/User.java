package com.renbedex.app.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.UserData;
import com.renbedex.app.user_interface.main_screen.MainActivity;
import com.renbedex.sdk.app_view_model.SessionViewModel;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.backend.network.APICall;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user at the device: launches the app from the manifest's launcher, taps and types, and follows
 * the activities that each screen starts, handing results back as the system does.
 */
final class User {

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final Map<Activity, Activity> parents = new HashMap<>();
    private final Map<Activity, Intent> intents = new HashMap<>();

    /** The stub server's address, to which the Remote Config setting points the "us" region. */
    final String server = Support.server().url();

    /** The other regions list no server, so no scan leaves the machine. */
    User() {
        RuntimeEnvironment.getApplication().getSharedPreferences(FirebaseRemoteConfig.LOCAL_SETTINGS_NAME, Context.MODE_PRIVATE)
                .edit().putString("ca", "").putString("au", "").putString("eu", "").commit();
    }

    Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens the activity that `from` started last. */
    Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        Activity next = start(intent);
        parents.put(next, from);
        intents.put(next, intent);
        return next;
    }

    /** Waits for the activity to finish and hands its result to the one that started it. */
    void back(Activity child) throws Exception {
        Support.waitFor(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        shadowOf(parents.get(child)).receiveResult(intents.get(child),
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    void tap(Activity on, int id) throws Exception {
        Support.waitFor("a tappable " + on.getResources().getResourceEntryName(id), () -> {
            View view = on.findViewById(id);
            return view != null && view.isShown() && view.isEnabled();
        });
        on.findViewById(id).performClick();
    }

    /** Taps the view `id` in the block that shows the text `label`. */
    void tapNear(Activity on, String label, int id) throws Exception {
        View[] found = {null};
        Support.waitFor("\"" + label + "\" on the screen", () -> (found[0] = shown(on.getWindow().getDecorView(), label)) != null);
        View block = found[0];
        while (block.findViewById(id) == null) {
            block = (View) block.getParent();
        }
        block.findViewById(id).performClick();
    }

    private static View shown(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void type(Activity on, int id, String text) {
        EditText field = on.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /** The position of the instance list's row that shows this server address, once the list holds it. */
    int row(Activity instances, String address) throws Exception {
        ListView list = instances.findViewById(R.id.instanceView_listView);
        int[] row = {-1};
        Support.waitFor("a row for " + address, () -> {
            for (int i = 0; list.isShown() && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                TextView url = list.getAdapter().getView(i, null, list).findViewById(R.id.instanceCell_countryURLTextView);
                if (address.contentEquals(url.getText())) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    void tapRow(Activity instances, String address) throws Exception {
        ListView list = instances.findViewById(R.id.instanceView_listView);
        int i = row(instances, address);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    /** From the log-in screen: opens the instance picker and picks the production server of the United States. */
    void pickInstance(Activity login, int buttonId) throws Exception {
        tap(login, buttonId);
        Activity instances = follow(login);
        tapRow(instances, server.replace("http://", ""));
        back(instances);
    }

    /** Launches, logs in with this email and password, and returns the home screen it lands on. */
    MainActivity logIn(String email, String password) throws Exception {
        Activity carousel = launch();
        tap(carousel, R.id.carouselActivity_LoginButton);
        Activity login = follow(carousel);
        pickInstance(login, R.id.loginView_instanceButton);
        type(login, R.id.loginView_emailTextEdit, email);
        type(login, R.id.loginView_passwordEditText, password);
        tap(login, R.id.loginView_loginButton);
        back(login);
        Activity home = follow(carousel);
        assertEquals(MainActivity.class, home.getClass());
        return (MainActivity) home;
    }

    /**
     * Ends the process and starts a new one: the activities go, and so do the session and the
     * server address and the identity held in memory; then the Application class runs first again.
     */
    void restart() throws Exception {
        leave();
        SessionViewModel.setMainToken(null);
        UserData.hasSession = false;
        MainActivity.didAutoLogin = false;
        Field serverUrl = APICall.class.getDeclaredField("serverUrl");
        serverUrl.setAccessible(true);
        serverUrl.set(null, null);
        Field identity = Identity.class.getDeclaredField("identity");
        identity.setAccessible(true);
        identity.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Destroys every activity started, stopping their timers and receivers. */
    void leave() {
        for (ActivityController<? extends Activity> controller : controllers) {
            controller.destroy();
        }
        controllers.clear();
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        assertTrue(controller.get().getClass().getSimpleName() + " closed at once", !controller.get().isFinishing());
        return controller.get();
    }
}
