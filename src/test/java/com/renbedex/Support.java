package com.renbedex;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renbedex.app.AppUserViewModel;
import com.renbedex.app.UserData;
import com.renbedex.app.user_interface.main_screen.MainActivity;
import com.renbedex.sdk.AuthenticationListener;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.datamodel.User;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stub e-signature server, the local Remote Config setting that points the
 * app's "us" environment at it, and waiting on the main looper while background work ends.
 */
public final class Support {

    private static StubServer server;

    /** The seed files the server starts with (StubServer.start); a test class may add its own before the first use. */
    public static String seed = StubServer.DEFAULT_SEED;

    private Support() {
    }

    /** Starts the stub server once in this sandbox and points the "us" environment at it. */
    public static StubServer server() {
        if (server == null) {
            server = StubServer.start(seed);
        }
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(FirebaseRemoteConfig.LOCAL_SETTINGS_NAME, Context.MODE_PRIVATE)
                .edit().putString("us", server.url()).commit();
        return server;
    }

    /** Runs the main looper, with its clock, until the condition holds; fails after about 30 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            if (condition.call()) {
                return;
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + what);
    }

    /** One JSON request to the stub server from outside the app (token: a session, or null); its JSON reply. */
    public static Map<String, Object> call(String method, String path, String token, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Cookie", "RENBEDEX_SESSION_ID=" + token);
        }
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
    }

    /**
     * Home at a later launch for a user who logged in before: the SDK pointed at the stub server
     * (what the Application class does for the chosen environment), the user logged in and stored
     * as LoginView stores it, then the launcher, whose auto-login opens home.
     */
    public static MainActivity home(final String email, final String password) throws Exception {
        RenbeDex.setServerAddress(server().url());
        final AtomicReference<Object> login = new AtomicReference<>();
        AppUserViewModel.getInstance().login(email, password, new AuthenticationListener() {
            @Override
            public void loginSucceeded(User user, boolean first) {
                UserData.storeLoggedInUserDetails(user.getFirstName(), user.getLastName(), email, password,
                        user.getUserInfo() == null ? null : user.getUserInfo().getAccount(), true);
                login.set(user);
            }

            @Override
            public void loginFailed(com.renbedex.sdk.utility.Error error) {
                login.set(error);
            }
        });
        waitFor("the log-in of " + email, () -> login.get() != null);
        assertTrue("log-in of " + email + ": " + login.get(), login.get() instanceof User);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor("the auto-login", () -> MainActivity.didAutoLogin);
        return home;
    }

    /** A tap on an enabled view, then half a second of the main looper. */
    public static void tap(View view) {
        assertTrue("enabled: " + view, view.isEnabled());
        view.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Opens home's side menu and taps one of its entries (R.id.mainMenuView_...Block). */
    public static void openFromMenu(MainActivity home, int entryId) {
        tap(home.findViewById(com.renbedex.app.R.id.mainActivity_topBarLeftButton));
        tap(home.findViewById(entryId));
    }

    /** Whether a visible text view under this view shows exactly this text. */
    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
