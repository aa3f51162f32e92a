/*
 * Full-screen viewer for a single PDF given by file path in the launching intent, with a close
 * button and an optional share button. onCreate binds the views, wires the clicks, applies fonts
 * and then reads the intent extras, finishing the activity when there are no extras or no path.
 * Sharing wraps the path in a content URI through FileProvider and opens a system chooser, showing
 * a toast if any step throws.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.DocumentViewer;
import com.renbedex.sdk.utility.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Keep
public class DocumentPreviewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed to FileProvider.getUriForFile, which throws when no provider with this authority is
     * registered or the file lies outside its configured paths. That exception is caught in
     * launchShareActivity.
     */
    private final String AUTHORITIES_NAME = "com.renbeDex.android.app.fileSharing.fileProvider.authorities";

    // parameters set through intent
    @Nullable
    String documentPath;
    @Nullable
    String documentName;
    boolean allowShare = true;

    // UI
    private Button closeButton;
    private Button shareButton;
    private TextView titleTextView;
    private DocumentViewer documentViewer;



    /////////////////////////////////////////////////////////////////////////////////////
    //////////// ACTIVITY LIFECYCLE
    /////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_preview);
        getReferences();
        setupListeners();
        // setupUI needs the references bound first, and populateUI runs last so the title and
        // viewer already exist.
        setupUI();
        populateUI(getIntent());
    }

    private void getReferences() {
        closeButton = (Button)findViewById(R.id.documentPreview_closeButton);
        shareButton = (Button)findViewById(R.id.documentPreview_shareButton);
        titleTextView = (TextView)findViewById(R.id.documentPreview_titleTextView);
        documentViewer = (DocumentViewer)findViewById(R.id.documentPreview_documentViewer);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    private void setupUI() {
        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if(iconFont != null) {
            closeButton.setTypeface(iconFont);
            shareButton.setTypeface(iconFont);
        }

        Typeface titleFont = Util.getFontFromResources(R.raw.roboto_regular);
        if(titleFont != null) {
            titleTextView.setTypeface(titleFont);
        }
    }

    private void populateUI(Intent intent) {
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            // set defaults
            documentName = getResources().getString(R.string.document);
            documentPath = null;
            allowShare = true;

            // get data from intent
            if(intent.getExtras().containsKey("DocumentNameKey")) {
                documentName = intent.getExtras().getString("DocumentNameKey");
            }
            if(intent.getExtras().containsKey("DocumentPathKey")) {
                documentPath = intent.getExtras().getString("DocumentPathKey");
            }
            if(intent.getExtras().containsKey("DocumentShareKey")) {
                allowShare = intent.getExtras().getBoolean("DocumentShareKey");
            }

            // update the UI
            final String finalDocumentName = documentName;
            // The shortened title is set 400 ms later. getStringThatFitsView receives the text
            // view itself, so its size at that moment decides how much is kept.
            Util.runAfterDelay(400, new Runnable() {
                @Override
                public void run() {
                    titleTextView.setText(Util.getStringThatFitsView(titleTextView, finalDocumentName, 7));
                }
            });

            // load document into the viewer
            if(documentPath == null) {
                // finish() does not return early, so the share button is still configured below.
                navigateToPreviousActivity();
            }
            else {
                List<String> documentList = new ArrayList<>();
                documentList.add(documentPath);
                // The viewer takes a list, and here it holds exactly one path.
                documentViewer.loadPDFs(documentList, null);
            }

            // share button
            shareButton.setVisibility(View.VISIBLE);
            if(!allowShare) {
                shareButton.setVisibility(View.INVISIBLE);
            }
        }
        else {
            navigateToPreviousActivity();
        }
    }



    /////////////////////////////////////////////////////////////////////////////////////
    //////////// ACTIONS
    /////////////////////////////////////////////////////////////////////////////////////

    private void navigateToPreviousActivity() {
        finish();
    }

    private void launchShareActivity() {
        if(documentPath == null) {
            return;
        }

        File documentFile = new File(documentPath);
        try {
            Uri contentUri = FileProvider.getUriForFile(this, AUTHORITIES_NAME, documentFile);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setData(contentUri);
            // This grants the chosen app read access to the content URI, which it could not open
            // otherwise.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(contentUri.toString()));
            shareIntent.setType("application/pdf");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.failure_sharingFile), Toast.LENGTH_SHORT).show();
        }
    }



    /////////////////////////////////////////////////////////////////////////////////////
    //////////// EVENTS
    /////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.documentPreview_closeButton) {
            navigateToPreviousActivity();
        }
        if(v.getId() == R.id.documentPreview_shareButton) {
            launchShareActivity();
        }
    }
}
