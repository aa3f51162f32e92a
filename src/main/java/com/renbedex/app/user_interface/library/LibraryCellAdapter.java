/*
 * Turns a list of file names into LibraryCell rows, resolving each name to a File through
 * LibraryManager. getView reuses a recycled cell when one is offered and resets it fully for the
 * new position: file, listener, closed back view, editing flag, row height and text. The adapter
 * registers itself as every cell's listener and forwards each callback to one listener it holds
 * weakly, so callers subscribe once on the adapter.
 */
package com.renbedex.app.user_interface.library;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renbedex.app.R;
import com.renbedex.app.utility.LibraryManager;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
class LibraryCellAdapter extends BaseAdapter implements LibraryCell.LibraryCellListener {
    private Context context = null;
    private ArrayList<String> fileNames;
    private WeakReference<LibraryCell.LibraryCellListener> listener;
    private Typeface font;
    private Typeface fontBold;
    private boolean enableEditing;

    LibraryCellAdapter(Context context, ArrayList<String> fileNames, boolean enableEditing) {
        super();
        this.context = context;
        // Held by reference, not copied, so getCount and getItem reflect later changes to the
        // caller's list.
        this.fileNames = fileNames;
        this.font = Util.getFontFromResources(R.raw.roboto_regular);
        this.fontBold = Util.getFontFromResources(R.raw.roboto_bold);
        this.enableEditing = enableEditing;
    }

    public void setListener(LibraryCell.LibraryCellListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public int getCount() {
        return fileNames.size();
    }

    @Override
    public Object getItem(int position) {
        return fileNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so an ID does not stay with a file when items are removed or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String fileName = (String) getItem(position);
        if (convertView == null) {
            convertView = new LibraryCell(context, LibraryManager.fileWithName(fileName), this.font, this.fontBold);
        }
        LibraryCell libraryCell = (LibraryCell) convertView;
        libraryCell.setFile(LibraryManager.fileWithName(fileName));
        libraryCell.setListener(this);
        // Closed without animation, so a reused cell that was left open does not visibly slide
        // shut.
        libraryCell.hideBackViewAnimated(false, null);
        libraryCell.setEnableEditing(this.enableEditing);
        if (libraryCell.getLayoutParams() != null) {
            // Restores the 54dp row height, because animateDeletion leaves a cell's layout height
            // at 0 and that cell may come back here for reuse.
            libraryCell.getLayoutParams().height = (int) Util.convertDpToPixel(54);
        }
        libraryCell.setupUI();
        return convertView;
    }

    @Override
    public void didTapDeleteButton(String fileName, LibraryCell libraryCell) {
        if (listener != null && listener.get() != null) {
            listener.get().didTapDeleteButton(fileName, libraryCell);
        }
    }

    @Override
    public void didTapRenameButton(String fileName, LibraryCell libraryCell) {
        if (listener != null && listener.get() != null) {
            listener.get().didTapRenameButton(fileName, libraryCell);
        }
    }

    @Override
    public void didSelectFile(String fileName, LibraryCell libraryCell) {
        if (listener != null && listener.get() != null) {
            listener.get().didSelectFile(fileName, libraryCell);
        }
    }
}
