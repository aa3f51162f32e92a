package com.renbedex.sdk.ui.activities_sdk.signing_ceremony;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.capture_signature.CaptureSignatureDialog;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Util;

/**
 * CaptureSignatureActivity displays the Capture Signature view.
 */
@Keep
public class CaptureSignatureActivity extends AppCompatActivity implements CaptureSignatureDialog.CaptureSignatureDialogListener {

    @Keep
    public static final String CAPTURED_SIGNATURE_STRING_KEY ="capturedSignatureStringKey"; // Key for activity result data, which refers to the captured signature string

    @Nullable
    String fieldUniqueID; // The unique ID of a field, that the captured signature belongs to

    // UI
    private CaptureSignatureDialog captureSignatureDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only phones are forced into landscape. On tablets the requested orientation is left
        // unchanged.
        if (!Util.isTablet()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_capture_signature);

        // getReferences must run before setupListeners, because setupListeners dereferences
        // captureSignatureDialog.
        getReferences();
        setupListeners();

        // Getting data from intent
        Bundle bundle = getIntent().getExtras();
        // The ID is optional. Without it the result has no "FieldUniqueIdKey" extra, and the
        // caller cannot match the signature to a field.
        if (bundle != null && bundle.containsKey("FieldUniqueIdKey")) this.fieldUniqueID = bundle.getString("FieldUniqueIdKey");
    }

    // Referencing layout
    private void getReferences()
    {
        captureSignatureDialog = findViewById(R.id.captureSignatureActivity_captureDialog);
    }

    // Setting up listeners
    private void setupListeners()
    {
        captureSignatureDialog.setListener(this);
    }

    // Navigation
    private void navigateToPreviousActivity(@Nullable String capturedSignature)
    {
        Intent resultIntent = new Intent(); // Preparing result intent with captured signature data

        // Field unique ID - this is required to know which signature was captured
        if (fieldUniqueID != null) resultIntent.putExtra("FieldUniqueIdKey", fieldUniqueID);

        // Preparing activity result
        int result;
        // A null signature means nothing was captured and is reported as RESULT_CANCELED. The
        // field ID, when present, is still returned so the caller can match the cancel to its
        // field.
        if (capturedSignature == null) result = RESULT_CANCELED;
        else { // signature captured
            result = RESULT_OK;
            resultIntent.putExtra(CAPTURED_SIGNATURE_STRING_KEY, capturedSignature);
        }

        setResult(result, resultIntent);
        this.finish();
    }

    ///////////////////////////////////////////////
    // MARK: - CaptureSignatureDialogListener
    ///////////////////////////////////////////////




    @Override
    public void captureSignatureDialog_didStartCapturingSignature(@Nullable String capturedSignature, @Nullable Field field)
    {

    }

    /**
     * Every end-of-capture callback finishes the activity. errorMessage is not read, so a failed
     * capture with a null signature reaches the caller only as RESULT_CANCELED.
     */
    @Override
    public void captureSignatureDialog_didEndCapturingSignature(@Nullable String capturedSignature, @Nullable String errorMessage, @Nullable Field field)
    {
        // Finish activity and navigate back to signing ceremony
        navigateToPreviousActivity(capturedSignature);
    }

    @Override
    public void captureSignatureDialog_didClearCapturedSignature(@Nullable String errorMessage, @Nullable Field field)
    {

    }
}
