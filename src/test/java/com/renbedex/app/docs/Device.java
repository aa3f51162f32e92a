package com.renbedex.app.docs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.main_screen.MainActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The device around the app: the activities its screens start, the camera, files pickers hand over, the network. */
final class Device {

    static final String ANN = "ann.archer@bluewave.example";
    static final String ANN_PASSWORD = "Archer2024!";

    private Device() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the activity that the app started last (camera and pickers excepted: see {@link #request}). */
    static Activity follow(Activity from) throws Exception {
        Intent intent = request(from);
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        Support.waitFor("the screen " + next.getClass().getSimpleName(), () -> next.getWindow().getDecorView().getWidth() > 0);
        return next;
    }

    /** The intent the app started last, for the camera, the gallery or a picker to answer. */
    static Intent request(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /** The other app's answer to a request: RESULT_OK with this data. */
    static void answer(Activity requester, Intent request, Uri data) {
        shadowOf(requester).receiveResult(request, Activity.RESULT_OK, data == null ? null : new Intent().setData(data));
    }

    /** Waits for a child screen to close and hands its result to the screen that opened it. */
    static void back(Activity parent, Activity child) throws Exception {
        Support.waitFor(child.getClass().getSimpleName() + " to close", child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The texts that the rows of a list show in their view {@code textId}, in order. */
    static List<String> rows(Activity in, int listId, int textId) {
        ListView list = in.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.isShown() && list.getAlpha() > 0 && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /** The laid-out row of a list whose view {@code textId} shows the text, once there is one. */
    static View row(Activity in, int listId, int textId, String text) throws Exception {
        ListView list = in.findViewById(listId);
        View[] found = {null};
        Support.waitFor("a row \"" + text + "\"", () -> {
            for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(textId);
                if (label != null && text.contentEquals(label.getText())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the row of a list that shows the text. */
    static void tapRow(Activity in, int listId, int textId, String text) throws Exception {
        ListView list = in.findViewById(listId);
        View row = row(in, listId, textId, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Drags a row leftwards by half the screen, finger down near its right edge. */
    static void swipeLeft(Activity on, View row) throws Exception {
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        float x = at[0] + row.getWidth() - 10;
        float y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        on.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            on.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x - step * row.getWidth() / 10f, y, 0));
        }
        on.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - row.getWidth() / 2f, y, 0));
        settle();
    }

    /** Waits for a row's front to slide aside, uncovering the buttons behind it. */
    static void slidOpen(View front) throws Exception {
        Support.waitFor("the row to open", () -> front.getTranslationX() < 0);
    }

    /** Lets a second of animations and posted work run. */
    static void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The user granted the camera and storage earlier, and a camera app is installed. */
    static void cameraAndStorageAllowed() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.CaptureActivity");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** A one-page PDF at this path under the app's files (e.g. "library/Lease.pdf", what an earlier session left). */
    static File pdf(String path) throws Exception {
        File file = new File(app().getFilesDir(), path);
        file.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(file);
        }
        return file;
    }

    /** Writes a 300 x 400 photo where the camera is told to, or to a file in the device's pictures. */
    static Uri photo(Uri target) throws Exception {
        try (OutputStream out = app().getContentResolver().openOutputStream(target)) {
            ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        return target;
    }

    static Uri photo(String name) throws Exception {
        File file = new File(app().getExternalFilesDir(null), "DCIM/" + name);
        file.getParentFile().mkdirs();
        return photo(Uri.fromFile(file));
    }

    /** Turns the network on or off, as the system reports it to the app. */
    static void network(boolean on) throws Exception {
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? info : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        settle();
    }

    /** Ann's session on the web, from where she changes her packages while the app runs. */
    static String webSession() throws Exception {
        return (String) Support.call("POST", "/auth", null,
                "{\"email\":\"" + ANN + "\",\"password\":\"" + ANN_PASSWORD + "\"}").get("sessionToken");
    }

    /** Waits until the templates screen lists these templates, in this order. */
    static void showing(MainActivity home, String... templates) throws Exception {
        List<String> expected = Arrays.asList(templates);
        Support.waitFor("the templates " + expected, () -> expected.equals(
                rows(home, R.id.templatesManageView_listView, R.id.manageTemplateCell_templateNameTextView)));
    }

    /** Picks a filter from the list the title opens. */
    static void filter(MainActivity home, int name) throws Exception {
        Support.tap(home.findViewById(R.id.mainActivity_topBarCenterButton));
        Activity filters = follow(home);
        tapRow(filters, R.id.transactionFiletrsView_listView, R.id.transactionFilterCell_label, home.getString(name));
        back(home, filters);
    }

    /** Swipes a template's row open and taps one of the buttons behind it. */
    static void act(MainActivity home, String template, int button) throws Exception {
        View row = row(home, R.id.templatesManageView_listView, R.id.manageTemplateCell_templateNameTextView, template);
        swipeLeft(home, row);
        slidOpen(row.findViewById(R.id.manageTemplateCell_frontLayer));
        Support.tap(row.findViewById(button));
    }
}
