package com.renbedex.app.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbedex.Support;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.custom_views.ContainerView;
import com.renbedex.app.user_interface.main_screen.MainActivity;
import com.renbedex.app.user_interface.transactions_list.TransactionCell;
import com.renbedex.sdk.SyncQueueViewModel;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.backend.sync.SyncTransactionItem;
import com.renbedex.sdk.datamodel.SyncQueueListener;
import com.renbedex.sdk.datamodel.manage.Transaction;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ann at home with the transaction list as a user works it: filters, rows, swipes, pulls, the network. */
public final class Lists {

    static final String ANN = "ann.archer@bluewave.example";

    private Lists() {
    }

    static MainActivity annAtHome() throws Exception {
        return Support.home(ANN, "Archer2024!");
    }

    /** A session of Ann's on the stub server, for changes she makes there from elsewhere. */
    static String annOnServer() throws Exception {
        return (String) Support.call("POST", "/auth", null, "{\"email\":\"" + ANN + "\",\"password\":\"Archer2024!\"}").get("sessionToken");
    }

    static View presented(MainActivity home) {
        return ((ContainerView) home.findViewById(R.id.mainActivity_containerView)).getPresentedView();
    }

    static String title(MainActivity home) {
        return ((TextView) home.findViewById(R.id.mainActivity_topBarCenterButton)).getText().toString();
    }

    /** The names in the list once the server has answered (offline: once the cache shows). */
    static List<String> names(MainActivity home) throws Exception {
        TextView hint = home.findViewById(R.id.transactionListView_hintTextView);
        Support.waitFor("the list", () -> !Reachability.getSharedInstance().isConnected()
                || !hint.getText().toString().equals(home.getString(R.string.loading)));
        ListView list = home.findViewById(R.id.transactionListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Transaction) {
                names.add(((Transaction) list.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    /** Taps the title, picks the filter at this row of the filter screen, and hands its answer back. */
    static void pickFilter(MainActivity home, int index) throws Exception {
        Support.tap(home.findViewById(R.id.mainActivity_topBarCenterButton));
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity filters = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ListView rows = filters.findViewById(R.id.transactionFiletrsView_listView);
        rows.performItemClick(rows.getAdapter().getView(index, null, rows), index, index);
        shadowOf(home).receiveResult(intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
    }

    /** The row showing this transaction, once the list is laid out. */
    static TransactionCell row(MainActivity home, String name) throws Exception {
        names(home);
        ListView list = home.findViewById(R.id.transactionListView);
        TransactionCell[] row = {null};
        Support.waitFor("a row \"" + name + "\"", () -> {
            row[0] = null;
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                View child = list.getChildAt(i);
                if (child instanceof TransactionCell && child.isShown() && name.equals(((TransactionCell) child).getTransaction().getName())) {
                    row[0] = (TransactionCell) child;
                }
            }
            return row[0] != null && !list.isLayoutRequested();
        });
        return row[0];
    }

    /** Of the rows of a list on screen (the sync queue's, the settings'), the first that shows this text, once one does. */
    static View rowShowing(ListView list, String text) throws Exception {
        View[] row = {null};
        Support.waitFor("a row showing \"" + text + "\"", () -> {
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                row[0] = Support.shows(list.getChildAt(i), text) ? list.getChildAt(i) : null;
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static int queueRunsEnded;
    /** Held here: the SDK keeps only a weak reference to its listeners. */
    private static SyncQueueListener queueRunCounter;

    /**
     * A condition that holds once the sync queue has ended a run after this call. Each change
     * queues a run, whose end rebinds the transaction list; the next gesture waits for it.
     */
    static Callable<Boolean> queueRunEnded() {
        if (queueRunCounter == null) {
            queueRunCounter = new SyncQueueListener() {
                @Override
                public void synchronizationCompleted() {
                    queueRunsEnded++;
                }

                @Override
                public void syncQueueItemsNumberChanged(int newTotal) {
                }

                @Override
                public void syncQueueItemChanged(SyncTransactionItem item) {
                }

                @Override
                public void transactionIdUpdated(String oldId, String newId) {
                }

                @Override
                public void syncQueueForceStopPerformed() {
                }

                @Override
                public void syncQueueSyncStarted() {
                }
            };
            SyncQueueViewModel.addSyncQueueListener(queueRunCounter);
        }
        int before = queueRunsEnded;
        return () -> queueRunsEnded > before;
    }

    /** A finger put down on the screen at (x, y), moved through the points that follow, and lifted. */
    static void drag(Activity on, float x, float y, float... path) {
        long down = SystemClock.uptimeMillis();
        on.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < path.length; i += 2) {
            x = path[i];
            y = path[i + 1];
            on.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        on.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    static int[] at(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return xy;
    }

    static void tapRow(MainActivity home, TransactionCell cell) {
        drag(home, at(cell)[0] + 40, at(cell)[1] + 20);
    }

    /** Swipes the row to the left and taps the delete button it uncovers. */
    static void swipeAndDelete(MainActivity home, TransactionCell cell) throws Exception {
        int[] xy = at(cell);
        drag(home, xy[0] + 200, xy[1] + 20, xy[0] + 150, xy[1] + 20, xy[0] + 60, xy[1] + 20);
        View delete = cell.findViewById(R.id.transactionCell_deleteButton);
        Support.waitFor("the delete button", () -> cell.findViewById(R.id.transactionCell_frontView).getX() == -delete.getWidth());
        drag(home, at(delete)[0] + delete.getWidth() / 2f, xy[1] + 20);
    }

    /**
     * Pulls the content down from this height on the screen. The pull starts the spinner, whose
     * animation hands it on to the refresh listener when it ends on a drawn frame; Robolectric
     * draws no frames, so the test ends the spinner's animation as that frame would.
     */
    static void pull(Activity on, SwipeRefreshLayout layout, float fromY) throws Exception {
        float x = at(layout)[0] + layout.getWidth() / 2f;
        drag(on, x, fromY, x, fromY + 40, x, fromY + 120, x, fromY + 250, x, fromY + 300);
        assertTrue("the spinner after the pull", layout.isRefreshing());
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getAnimation() != null) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    /** Turns the device's network on or off, as Android tells the app. */
    public static void network(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }
}
