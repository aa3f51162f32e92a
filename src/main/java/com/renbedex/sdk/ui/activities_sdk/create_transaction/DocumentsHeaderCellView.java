/*
 * Header row for the documents list: an icon, a caption and a button covering the cell, whose
 * click is forwarded to a weakly held listener. Each constructor inflates the header layout into
 * this frame, binds the three views, wires the button and applies fonts, all skipped in the layout
 * editor.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

@Keep
public class DocumentsHeaderCellView extends FrameLayout implements View.OnClickListener {

    // UI
    private TextView iconTextView;
    private TextView documentsTextView;
    private Button cellButton;

    // listener interface
    @Keep
    interface DocumentsHeaderCellViewListener {
        /**
         * The tapped header is passed back so the listener can tell which view sent the event.
         */
        void documentHeaderCell_cellTapped(DocumentsHeaderCellView cell);
    }

    // listener
    @Nullable
    private WeakReference<DocumentsHeaderCellViewListener> listener;



    /////////////////////////////////////////////////////////////////////////////////////
    //////////// Constructors
    /////////////////////////////////////////////////////////////////////////////////////

    public DocumentsHeaderCellView(Context context) {
        super(context);
        initialize(context);
    }

    public DocumentsHeaderCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DocumentsHeaderCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DocumentsHeaderCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }



    /////////////////////////////////////////////////////////////////////////////////////
    //////////// Setters
    /////////////////////////////////////////////////////////////////////////////////////

    public void setListener(@Nullable DocumentsHeaderCellViewListener listener) {
        // A null argument clears the listener. A non-null one is held only weakly, so once nothing
        // else references it, taps are ignored.
        if(listener != null) {
            this.listener = new WeakReference<>(listener);
        }
        else {
            this.listener = null;
        }
    }



    /////////////////////////////////////////////////////////////////////////////////////
    //////////// Setup methods
    /////////////////////////////////////////////////////////////////////////////////////

    private void initialize(Context context) {
        // In the layout editor nothing is inflated and the view fields stay null.
        if(isInEditMode()) {
            return;
        }
        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context) {
        // Attaching to this makes the inflated views children of the header, so the lookups find
        // them.
        View rootView = inflate(context, R.layout.cell_document_header, this);
        iconTextView = (TextView)rootView.findViewById(R.id.documentHeaderCell_addIcon);
        documentsTextView = (TextView)rootView.findViewById(R.id.documentHeaderCell_documentsText);
        cellButton = (Button)rootView.findViewById(R.id.documentHeaderCell_cellButton);
    }

    private void setupListeners() {
        cellButton.setOnClickListener(this);
    }

    private void setupUI() {
        // If a font cannot be loaded, the view keeps its default typeface.
        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if(iconFont != null) {
            iconTextView.setTypeface(iconFont);
        }
        Typeface textFont = Util.getFontFromResources(R.raw.roboto_medium);
        if(textFont != null) {
            documentsTextView.setTypeface(textFont);
        }
    }



    /////////////////////////////////////////////////////////////////////////////////////
    //////////// View.OnClickListener
    /////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.documentHeaderCell_cellButton) {
            // Nothing happens if no listener was set or the weak reference has been cleared.
            if(listener != null && listener.get() != null) {
                listener.get().documentHeaderCell_cellTapped(DocumentsHeaderCellView.this);
            }
        }
    }
}
