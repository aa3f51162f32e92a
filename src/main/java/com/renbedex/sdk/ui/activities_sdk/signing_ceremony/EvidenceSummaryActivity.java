package com.renbedex.sdk.ui.activities_sdk.signing_ceremony;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.DocumentViewer;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the document at the path provided in the intent.
 */
@SuppressWarnings("WeakerAccess")
@Keep
public class EvidenceSummaryActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String DOCUMENT_PATH_KEY = "DocumentPathKey"; // INPUT KEY. Use it to specify a path of a document you want to show

    @Nullable
    String documentPath;

    // UI
    private Button closeButton;
    private DocumentViewer documentViewer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_evidence_summary);

        getReferences();
        setupListeners();
        // setupUI needs closeButton and setupDocumentViewer needs documentViewer, so both calls
        // must stay after getReferences.
        setupUI();
        setupDocumentViewer();
    }

    /**
     * Referencing layout
     */
    private void getReferences()
    {
        closeButton = findViewById(R.id.EvidenceSummary_topBarLeftButton);
        documentViewer = findViewById(R.id.EvidenceSummary_DocumentViewer);
    }

    /**
     * Setting up listeners
     */
    private void setupListeners()
    {
        closeButton.setOnClickListener(this);
    }

    /**
     * Setting up UI
     */
    private void setupUI()
    {

        Typeface esl_font = Util.getFontFromResources(R.raw.ios_esl_font); // Loading esl_font from resources
        if(esl_font != null) {
            closeButton.setTypeface(esl_font);
            // With the custom font loaded, this single character is drawn as a glyph of that font.
            // Without the font, the localized "Close" string is shown instead.
            closeButton.setText("D");
        } else {
            closeButton.setText(getResources().getString(R.string.Close));
        }
    }

    /**
     * Setting up DocumentViewer view
     * Reads the document path from the intent and loads that document into documentViewer.
     */
    private void setupDocumentViewer()
    {
        // Reading path from intent
        Bundle bundle = getIntent().getExtras();
        // Requires extras on the start intent. A missing DOCUMENT_PATH_KEY leaves documentPath
        // null and the viewer empty.
        if (bundle.containsKey(DOCUMENT_PATH_KEY)) documentPath = bundle.getString(DOCUMENT_PATH_KEY);

        // Loading document to Document Viewer
        if (documentPath != null)
        {
            // loadPDFs takes a list, so the single path is wrapped in a one-element list.
            List<String> filePaths = new ArrayList<>(); // Preparing top document file list

            filePaths.add(documentPath);

            documentViewer.loadPDFs(filePaths, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        if (v.getId() == R.id.EvidenceSummary_topBarLeftButton) finish(); // Calling to close this activity
    }
}
