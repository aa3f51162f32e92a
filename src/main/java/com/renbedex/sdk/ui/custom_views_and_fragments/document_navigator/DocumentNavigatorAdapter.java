/*
 * Feeds the navigator's expandable list from a transaction: each group is one document from the
 * list the transaction returns for the presentation mode fixed at construction, and each group has
 * exactly one child holding a grid of that document's page thumbnails. The current document and
 * page are set from outside before a refresh; the current document's row is highlighted and its
 * grid gets the current page, while every other grid gets -1. Taps in a grid are passed to the
 * listener as a document and page index.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.document_navigator;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.custom_widgets.AnimatedExpandableListView;
import com.renbedex.sdk.ui.custom_views_and_fragments.custom_widgets.NonScrollableGridView;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.DocumentViewer;
import com.renbedex.sdk.ui.models.Document;
import com.renbedex.sdk.ui.models.Transaction;
import com.renbedex.sdk.utility.Util;

class DocumentNavigatorAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter
{
    /* Inner Types */

    interface DocumentNavigatorAdapterListener
    {
        void userDidTapOnThumbnail(int documentIndex, int pageIndex);
    }

    /* Costants */

    private final String checkmarkString = "N";

    /* Member Variables */

    private Context context;
    private Transaction transaction;
    private DocumentNavigatorAdapterListener listener;
    /**
     * Set once at construction; the group count and every group lookup go through it, so the
     * list's shape follows this mode.
     */
    private DocumentViewer.PresentationMode mode;

    private int currentDocumentIndex = 0;
    private int currentPageIndex = 0;

    /* Initialization */

    DocumentNavigatorAdapter(Context context, Transaction transaction, DocumentViewer.PresentationMode mode)
    {
        this.context = context;
        this.transaction = transaction;
        this.mode = mode;
    }

    void setCurrentDocumentIndex(int currentDocumentIndex)
    {
        this.currentDocumentIndex = currentDocumentIndex;
    }

    void setCurrentPageIndex(int currentPageIndex)
    {
        this.currentPageIndex = currentPageIndex;
    }

    public void setListener(DocumentNavigatorAdapterListener listener)
    {
        this.listener = listener;
    }

    /* ExpandableListAdapter Method Implementations */

    @SuppressWarnings("SuspiciousMethodCalls")
    @Override public Object getGroup(int groupIndex)
    {
        // The document list is fetched from the transaction again on every call, so group data
        // follows the transaction's current contents.
        return transaction.getListOfDocumentsForPresentationMode(mode).get(groupIndex);
    }
    @Override public int getGroupCount()
    {
        return transaction.getListOfDocumentsForPresentationMode(mode).size();
    }
    @Override public long getGroupId(int groupIndex)
    {
        // The id is the document's index from the transaction's index list for this mode, not the
        // group position.
        return transaction.getListOfDocumentIndexesForPresentationMode(mode).get(groupIndex);
    }
    @Override public Object getChild(int groupPosition, int childPosition)
    {
        // Children carry no data object; the child view reads its document through getGroup
        // instead.
        return null;
    }
    @Override public long getChildId(int groupPosition, int childPosition)
    {
        return 0L;
    }

    @Override public boolean hasStableIds()
    {
        return false;
    }
    @Override public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        /* Extract Needed Data */

        Document document = (Document)getGroup(groupPosition);
        // The displayed name always gains a .pdf suffix.
        String documentName = document.getName() + ".pdf";

        /* Retrieve Safe Convert View from Recycled View */

        if (convertView == null)
        {
            // A recycled row may still carry an earlier highlight, so both colours and the icon
            // visibility are set in every case below.
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_simple_with_checkmark, parent, false);
        }

        /* Build View */

        TextView itemNameTextView = convertView.findViewById(R.id.SimpleCell_ItemName);
        TextView itemIconTextView = convertView.findViewById(R.id.SimpleCell_ItemIcon);

        Typeface robotoFont = Util.getFontFromResources(R.raw.roboto_regular);
        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        int defaultFontColor = ContextCompat.getColor(context, R.color.tableItemColor);
        int blueFontColor = ContextCompat.getColor(context, R.color.tableItemSelectedColor);

        itemNameTextView.setTypeface(robotoFont);
        itemIconTextView.setTypeface(iconFont);

        itemNameTextView.setText(documentName);
        // The icon text is the same on every row; only its colour and visibility mark the current
        // document.
        itemIconTextView.setText(checkmarkString);

        // Highlight compares the group position with the stored index; with current document 1,
        // row 1 is highlighted and row 0 is not.
        if (currentDocumentIndex == groupPosition)
        {
            itemNameTextView.setTextColor(blueFontColor);
            itemIconTextView.setTextColor(blueFontColor);
            itemIconTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            itemNameTextView.setTextColor(defaultFontColor);
            itemIconTextView.setTextColor(defaultFontColor);
            itemIconTextView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition)
    {
        // Every document has exactly one child, the thumbnail grid.
        return 1;
    }
    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        /* Retrieve Safe Convert View from Recycled View */

        if (convertView == null)
        {
            // The cell is inflated only when nothing is recycled, but the grid's adapter and click
            // handler are replaced on every call.
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_document_navigator_child, parent, false);
        }

        /* Grab GridView */

        NonScrollableGridView thumbnailsGridView = convertView.findViewById(R.id.thumbnailsGridView);

        /* Construct Thumbnails GridView from Document */

        Document document = (Document)getGroup(groupPosition);
        // Only the current document's grid receives a page index; with document 2 and page 5
        // current, group 2 gets 5 and every other group gets -1.
        int thumbnailsGroupId = currentDocumentIndex == groupPosition ? currentPageIndex : -1;
        String documentId = document.getId();
        // A new ThumbnailAdapter is built on each call; it receives the navigator's current
        // document index, not this group's position.
        final ThumbnailAdapter thumbnailAdapter = new ThumbnailAdapter(context, document, thumbnailsGroupId, documentId, currentDocumentIndex);

        thumbnailsGridView.setAdapter(thumbnailAdapter);
        thumbnailsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (listener != null)
                {
                    // Reports the document index held by this grid's adapter and the tapped item's
                    // id, cast to int, as the page index; nothing is sent when no listener is set.
                    listener.userDidTapOnThumbnail(thumbnailAdapter.getCurrentDocumentIndex(), (int)id);
                }
            }
        });

        return convertView;
    }
}
