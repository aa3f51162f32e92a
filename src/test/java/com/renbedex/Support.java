package com.renbedex;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.fail;

/**
 * Test helper: the stub e-signature server, the local Remote Config setting that points the
 * app's "us" environment at it, and waiting on the main looper while background work ends.
 */
public final class Support {

    private static StubServer server;

    private Support() {
    }

    /** Starts the stub server once in this sandbox and points the "us" environment at it. */
    public static StubServer server() {
        if (server == null) {
            server = StubServer.start(null);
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
}
