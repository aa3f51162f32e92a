package com.renbedex.sdk.ui.activities_sdk.signing_ceremony;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;
import com.renbedex.sdk.app_view_model.EvidenceViewModel;
import com.renbedex.sdk.ui.custom_views_and_fragments.OptOutView;
import com.renbedex.sdk.ui.models.Document;
import com.renbedex.sdk.ui.models.Transaction;
import com.renbedex.sdk.utility.ViewUtil;

import java.util.ArrayList;

/**
 * OptOutActivity displays the Opt Out view on a full screen.
 */
@Keep
public class OptOutActivity extends AppCompatActivity implements OptOutView.OptOutViewListener {

    public static final String TYPE_KEY = "com.Vasco.renbeDex.android.sdk.OptOutActivity.type.key"; // INPUT KEY. Specifies type of an Opt Out Type
    public static final String IS_COMING_FROM_CONSENT_KEY = "com.Vasco.renbeDex.android.sdk.OptOutActivity.isComingFromConsentActivity.key"; // INPUT KEY. Should contain boolean value on whether the view is called from Consent Activity
    public static final String OTHER_ENABLED = "com.Vasco.renbeDex.android.sdk.OptOutActivity.otherEnabled.key"; // INPUT KEY. Passed to the view together with the reason list
    public static final String REASON_LIST_KEY = "com.Vasco.renbeDex.android.sdk.OptOutActivity.ReasonList.key"; // INPUT KEY. An ArrayList of the strings to be presented to the user as reason options. This View does not order the list, all it does is present it!
    public static final String OPT_OUT_REASON_KEY = "com.Vasco.renbeDex.android.sdk.OptOutActivity.reason.Key"; // OUTPUT KEY. Use it to check what Opt Out option was selected by a user. Will be located in activity result data.
    public static final String DOCUMENT_ID_KEY = "com.Vasco.renbeDex.android.sdk.OptOutActivity.DocumentId.key"; // Output Key

    /**
     * These inputs are passed through static fields rather than the intent, so they outlive this
     * instance. Set them before starting the activity. navigateToPreviousActivity clears them on
     * every exit.
     */
    @Nullable
    public static Document document; // Its ID is returned in the result data. Will be set to null automatically on activity finish.


    // Input
    @Nullable public static Transaction transaction; // Should contain a transaction of viewed document
    /**
     * transaction, document and pageIndex are read only when a reason is confirmed, for the
     * evidence screenshot.
     */
    @Nullable public static Integer pageIndex; // Should contain an index of a page viewed document

    // UI
    private OptOutView optOutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_opt_out);

        getReferences();
        setupListeners();
        getIntentInfo();
    }

    /**
     * Back is handled like cancel: RESULT_CANCELED with a null reason, and the static inputs are
     * cleared.
     */
    @Override
    public void onBackPressed() {
        navigateToPreviousActivity(false, null);
    }

    // Setup


    /**
     * Referencing layout
     */
    private void getReferences()
    {
        optOutView = findViewById(R.id.OptOutView);
    }

    /**
     * Setting up listeners
     */
    private void setupListeners()
    {
        optOutView.setListener(this);
    }

    private void getIntentInfo()
    {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            // The extra must hold an OptOutView.Type. Any other value type makes this cast throw
            // ClassCastException.
            if(bundle.containsKey(TYPE_KEY)) optOutView.setType((OptOutView.Type) bundle.get(TYPE_KEY));

            if(bundle.containsKey(IS_COMING_FROM_CONSENT_KEY)) optOutView.setComingFromConsentPage(bundle.getBoolean(IS_COMING_FROM_CONSENT_KEY));

            boolean otherEnabled = false;
            if(bundle.containsKey(OTHER_ENABLED)) otherEnabled = bundle.getBoolean(OTHER_ENABLED);

            ArrayList<String> reasonList = new ArrayList<String>();
            // Without the key, an empty list is passed rather than null.
            if(bundle.containsKey(REASON_LIST_KEY)) reasonList = bundle.getStringArrayList(REASON_LIST_KEY);

            // Reasons are set even when neither key is present, with otherEnabled defaulting to
            // false.
            optOutView.setReasons(reasonList, otherEnabled);
        }
    }

    ////////////////////////////////////////////
    // MARK: - Navigation
    ////////////////////////////////////////////

    // Finishes OptOutActivity with provided result code and reason string
    private void navigateToPreviousActivity(boolean activityResult, @Nullable String reason)
    {
        // OPT_OUT_REASON_KEY is always put, holding null on cancel, so the key is present even
        // when no reason was chosen.
        Intent resultIntent = new Intent();

        // Putting EXTRA - Reason Key
        resultIntent.putExtra(OPT_OUT_REASON_KEY, reason);

        // The document ID must be read here, before the static fields are cleared below.
        if (document != null) resultIntent.putExtra(DOCUMENT_ID_KEY, document.getId()); // Putting EXTRA - Document
        // Type and the consent flag are echoed back from the view, so the result tells the caller
        // which flow produced it.
        resultIntent.putExtra(TYPE_KEY, this.optOutView.getType()); // Putting EXTRA - TYPE_KEY
        resultIntent.putExtra(IS_COMING_FROM_CONSENT_KEY, this.optOutView.isComingFromConsentPage()); // Putting EXTRA - IS_COMING_FROM_CONSENT_KEY

        // Resetting static properties
        transaction = null;
        // Clearing the static fields on every exit stops a later launch from reusing an earlier
        // document, transaction or page index.
        document = null;
        pageIndex = null;

        // Finishing activity
        int result = activityResult ? RESULT_OK : RESULT_CANCELED;
        setResult(result, resultIntent);
        finish();
    }

    @Override
    public void optOutView_didCancel(OptOutView view) {
        navigateToPreviousActivity(false, null);

    }

    @Override
    public void optOutView_didConfirmOptOutWithReason(String reason, OptOutView view) {
        // The screenshot must be saved before navigateToPreviousActivity, because that call clears
        // transaction, document and pageIndex.
        ViewUtil.saveScreenshotForRecorder(this, EvidenceViewModel.EvidenceType.OPT_OUT, transaction, document, pageIndex);

        navigateToPreviousActivity(true, reason);

    }

    @Override
    public void optOutView_didConfirmDeclineWithReason(String reason, OptOutView view) {
        // Decline follows the same path as opt-out. Evidence is saved while the static inputs are
        // still set, then RESULT_OK is returned with the reason.
        ViewUtil.saveScreenshotForRecorder(this, EvidenceViewModel.EvidenceType.OPT_OUT, transaction, document, pageIndex);

        navigateToPreviousActivity(true, reason);

    }
}
