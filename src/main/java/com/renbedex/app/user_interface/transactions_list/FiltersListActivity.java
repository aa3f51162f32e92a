/*
 * An activity that hosts a FiltersListView and returns the chosen filter index to the activity
 * that started it. Launch extras carry the current index and whether the list holds template
 * filters. Template lists use TemplateFilterAdapter and also listen for network changes, closing
 * as cancelled when the connection drops. Picking a filter finishes with RESULT_OK and its index.
 * The close button or losing the connection finishes with RESULT_CANCELED and no index.
 */
package com.renbedex.app.user_interface.transactions_list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.renbedex.app.R;
import com.renbedex.app.user_interface.manage_templates.TemplateFilterAdapter;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.utility.Util;

public class FiltersListActivity extends AppCompatActivity implements FiltersListView.FiltersListener {

    //region ================ Private fields ================

    private FiltersListView filtersListView     ;

    private BroadcastReceiver networkChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Close filter view if offline
            if ( !Reachability.getSharedInstance().isConnected() ) {
                // Passing null makes navigateToOriginActivity report RESULT_CANCELED.
                navigateToOriginActivity(null);
            }
        }
    };

    //endregion


    //region ================ Lifecycle ================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order is required.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setupDialogActivityForTablets();
        setContentView(R.layout.activity_transaction_filters);

        getReferences();
        setupFiltersView();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        // The receiver may already be removed by navigateToOriginActivity, or never registered.
        // LocalBroadcastManager ignores unknown receivers.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkChangeListener);
        super.onDestroy();
    }

    private void setupDialogActivityForTablets() {
        if (Util.isTablet()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Tablets only: the window is 612dp tall, raised 30dp, and the content behind it is
            // dimmed by half.
            lp.height = (int) Util.convertDpToPixel(612);
            lp.y = -(int) Util.convertDpToPixel(30);
            lp.dimAmount = 0.5f;
            getWindow().setAttributes(lp);
        }

        // Set on every device, so touching outside never closes the screen; only a pick, the close
        // button or going offline ends it.
        setFinishOnTouchOutside(false);
    }

    //endregion


    //region ================ Helpers ================

    private void getReferences() {
        filtersListView = (FiltersListView) findViewById(R.id.transactionFiltersActivity_filtersView);
    }

    private void setupFiltersView() {
        Bundle extras = getIntent().getExtras();

        // With no extras at all, no adapter or selection is set and no receiver is registered.
        if (extras == null) return;

        // Index 0 is used when the key is absent.
        int filterIndex = getIntent().getIntExtra(FiltersListView.CURRENT_FILTER_INDEX_KEY, 0);

        FiltersListAdapter adapter;
        if ( getIntent().getBooleanExtra(FiltersListView.IS_TEMPLATE_FILTER_LIST_KEY, false) ) {
            // Only template lists close when the connection drops; transaction filter lists stay
            // open offline.
            adapter = new TemplateFilterAdapter(this);
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
            manager.registerReceiver(networkChangeListener,
                    new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));
        } else {
            adapter = new FiltersListAdapter(this);
        }

        filtersListView.setAdapter(adapter);
        filtersListView.setSelectedFilterIndex(filterIndex);
    }

    private void setupListeners() {
        filtersListView.setListener(this);
    }

    private void navigateToOriginActivity(@Nullable Integer index) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(networkChangeListener);

        // For example, picking row 2 returns RESULT_OK with extra 2, while dismissing returns
        // RESULT_CANCELED with an empty intent.
        int resultCode = (index == null)? RESULT_CANCELED : RESULT_OK;
        Intent intent = new Intent();

        if (index != null) {
            intent.putExtra(FiltersListView.CURRENT_FILTER_INDEX_KEY, index);
        }

        setResult(resultCode, intent);
        finish();
    }

    //endregion


    //region ================ Delegate implementations ================

    @Override
    public void filterDidChange(int index, FiltersListView filtersList) {
        navigateToOriginActivity(index);
    }

    @Override
    public void didDismissFilters(FiltersListView transactionFiltersView) {
        navigateToOriginActivity(null);
    }

    //endregion

}
