/*
 * Feeds one PageThumbnail per page of a single Document to an adapter view. getView reuses a
 * recycled cell when it is given one and calls setParameters with the page's thumbnail path,
 * whether it is the current page, its signature flag and its 1-based number.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.document_navigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renbedex.sdk.ui.models.Document;
import com.renbedex.sdk.ui.models.Page;

class ThumbnailAdapter extends BaseAdapter {
    private Context context;
    private Document document;
    /**
     * Index of the page to highlight; nothing in this class changes it after construction.
     */
    private int currentPageIndex = 0;
    /**
     * Only stored and returned by getCurrentDocumentIndex; building the views does not use it.
     */
    private int currentDocumentIndex = 0;
    private String documentPrefix = "";

    ThumbnailAdapter(Context context, Document document, int currentPageIndex, String documentPrefix, int currentDocumentIndex) {
        this.context = context;
        this.document = document;
        this.currentPageIndex = currentPageIndex;
        this.currentDocumentIndex = currentDocumentIndex;
        this.documentPrefix = documentPrefix;
    }

    int getCurrentDocumentIndex() {
        return currentDocumentIndex;
    }

    @Override
    public int getCount() {
        return document.getPages().size();
    }

    @Override
    public Object getItem(int position) {
        return document.getPages().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = new PageThumbnail(context);

        PageThumbnail thumbnail = (PageThumbnail) convertView;

        Page page = (Page)getItem(position);
        boolean isCurrentPage = (currentPageIndex == position);
        // Thumbnails are named by 0-based position under a per-document folder: with prefix A and
        // position 2 the path is the thumbnail directory followed by /A/2.jpg, while the label
        // shows 3.
        String thumbnailPath = document.getPathForThumbnails() + '/' + documentPrefix + '/' + position + ".jpg";
        thumbnail.setParameters(thumbnailPath, isCurrentPage, page.hasSignatureField(), position + 1);

        return convertView;
    }
}
