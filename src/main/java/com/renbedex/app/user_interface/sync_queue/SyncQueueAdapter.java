package com.renbedex.app.user_interface.sync_queue;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renbedex.app.R;
import com.renbedex.sdk.backend.sync.SyncTransactionItem;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A class which is used to set up the adapter of the sync queue.
 *
 */
public class SyncQueueAdapter extends BaseAdapter {
    /**
     * Sync overview list.
     */
    private List<SyncTransactionItem> syncOverviewList;

    /**
     * Context to build each view.
     */
    private Context context;

    /**
     * Font of the views.
     */
    private Typeface roboto;

    /**
     * A reference to the listener.
     */
    private WeakReference<SyncQueueAdapterListener> listener;

    /**
     * A constructor which configures the object.
     * @param context A reference to a {@link Context} object.
     * @param syncOverviewList A reference to a {@link List<SyncTransactionItem>} object.
     */
    public SyncQueueAdapter(Context context, List<SyncTransactionItem> syncOverviewList) {
        this.context = context;
        this.syncOverviewList = syncOverviewList;
        // The font is loaded once per adapter and shared by every cell.
        this.roboto = Util.getFontFromResources(R.raw.roboto_regular);
    }

    /**
     * A method which sets a new listener to the Collection view.
     * @param listener
     */
    public void setListener(SyncQueueAdapterListener listener) {
        // Held weakly so the adapter does not keep its listener alive. Once the listener is
        // collected, getView skips assigning one.
        this.listener = new WeakReference<>(listener);
    }

    // #region Adapter implementation
    @Override
    public int getCount() {
        // Reads the list passed to the constructor, which is not copied here.
        return syncOverviewList.size();
    }

    @Override
    public Object getItem(int i) {
        return syncOverviewList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it is not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled views are cast directly, so every view this adapter receives back must be a
        // SyncQueueCell.
        SyncQueueCell returningView = view == null ? new SyncQueueCell(context) : (SyncQueueCell) view;

        // set the font of the view
        returningView.setTypeFace(roboto);

        // update the view with the details of the sync transaction item
        returningView.updateForSyncTransactionItem(syncOverviewList.get(i), false, null);

        // if there is a listener
        if (listener != null && listener.get() != null) {
            // get the listener reference for this view
            returningView.setListener(listener.get().getCellListenerReference(this));
        }

        // If no listener is available, a recycled cell keeps whatever listener it was given
        // before.
        return returningView;
    }
    // #endregion

    // #region SyncQueueAdapterListener
    interface SyncQueueAdapterListener {
        SyncQueueViewPhone getCellListenerReference(SyncQueueAdapter sender);
    }
    // #endregion
}
