/*
 * Drives the help screen from a logged-in main screen and checks three results. The version label
 * must match the package's versionName and versionCode. The privacy and terms entries must start
 * ACTION_VIEW intents for URLs kept in string resources. The tutorial entry must pass a PDF file
 * path to a document preview, which then shows the tutorial title.
 */
package com.renbedex.app.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.DocumentPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Taps the view with the given id and returns the intent it started; getNextStartedActivity
     * removes that intent from the recorded queue, so each call sees only the intent from its own
     * tap.
     */
    private static Intent open(MainActivity home, int entry) {
        Support.tap(home.findViewById(entry));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void showsTheVersionAndOpensPrivacyTermsAndTheTutorial() throws Exception {
        MainActivity home = Support.home("ann.archer@bluewave.example", "Archer2024!");
        Support.openFromMenu(home, R.id.mainMenuView_helpBlock);
        assertTrue(Support.shows(home.getWindow().getDecorView(), "1.6 (63)"));
        PackageInfo manifest = home.getPackageManager().getPackageInfo(home.getPackageName(), 0);
        // The expected text is versionName, a space, then versionCode in parentheses, so the
        // screen label and the manifest must agree.
        assertEquals("1.6 (63)", manifest.versionName + " (" + manifest.versionCode + ")");

        Intent privacy = open(home, R.id.helpview_privacyPolicyTextView);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(home.getString(R.string.url_privacyPolicy)), privacy.getData());
        assertEquals(Uri.parse(home.getString(R.string.url_termsAndConditions)), open(home, R.id.helpview_termsnconditions).getData());

        Intent tutorial = open(home, R.id.helpview_tutorialsTextView);
        File pdf = new File(tutorial.getStringExtra("DocumentPathKey"));
        // ISO-8859-1 maps each byte to one char, so this checks that the file's first four bytes
        // are the PDF header.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        Activity preview = Robolectric.buildActivity(DocumentPreviewActivity.class, tutorial).setup().get();
        Support.waitFor("the tutorial's title", () -> Support.shows(preview.getWindow().getDecorView(), home.getString(R.string.tutorial_phone)));
    }
}
