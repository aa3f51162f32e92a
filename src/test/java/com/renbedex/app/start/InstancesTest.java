/*
 * Checks that the instance picker's sandbox switch lists a sandbox server for a region, and that
 * the picked server is kept across a process restart. The region list is fed through Remote
 * Config's local settings, where the "us" entry holds two space-separated addresses: production
 * and sandbox.
 */
package com.renbedex.app.start;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renbedex.app.R;
import com.renbedex.sdk.RenbeDex;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InstancesTest {

    private final User user = new User();

    @After
    public void leave() {
        user.leave();
    }

    @Test
    public void theSandboxSwitchListsTheSandboxServerAndThePickIsKept() throws Exception {
        String sandbox = user.server.replace("http://", "http://sandbox@");
        RuntimeEnvironment.getApplication().getSharedPreferences(FirebaseRemoteConfig.LOCAL_SETTINGS_NAME, Context.MODE_PRIVATE)
                .edit().putString("us", user.server + " " + sandbox).commit();
        Activity carousel = user.launch();
        user.tap(carousel, R.id.carouselActivity_LoginButton);
        Activity login = user.follow(carousel);
        user.tap(login, R.id.loginView_instanceButton);
        Activity instances = user.follow(login);
        // Waits for the production row, shown without its scheme, so the list has loaded before
        // the switch is tapped.
        user.row(instances, user.server.replace("http://", ""));

        user.tap(instances, R.id.instanceView_sandboxSwitch);
        user.tapRow(instances, sandbox.replace("http://", ""));
        user.back(instances);

        // The log-in screen shows the pick before any restart.
        assertEquals("United States (Sandbox)", ((TextView) login.findViewById(R.id.loginView_instanceTextView)).getText().toString());
        user.restart();
        // After the restart, the address can only come from stored state, since restart() clears
        // the in-memory server address.
        assertEquals(sandbox, RenbeDex.getServerAddress());
        Activity again = user.launch();
        user.tap(again, R.id.carouselActivity_LoginButton);
        Activity nextLogin = user.follow(again);
        // A new log-in screen after the restart still names the sandbox.
        assertEquals("United States (Sandbox)", ((TextView) nextLogin.findViewById(R.id.loginView_instanceTextView)).getText().toString());
    }
}
