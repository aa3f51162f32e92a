package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_personal_message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;

/**
 * Activity used for showing current personal message for recipient if that exist.
 */
@Keep
public class PersonalMessageActivity extends AppCompatActivity implements PersonalMessageView.PersonalMessageViewListener {


    private PersonalMessageView personalMessageView;

    //region Lifecycle implementation
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_message);

        getReferences();
        setupListeners();

        // The view is filled from the launching intent's extras before the first draw.
        populateUI(getIntent());
    }
    //endregion

    //region Initialisation
    /**
     * Method used to create all needed references for this sdk_view.
     */
    private void getReferences() {
        personalMessageView = (PersonalMessageView) findViewById(R.id.personalMessageActivity_messageView);
    }


    /**
     * Method used to register event subscribers for all needed and used buttons.
     */
    private void setupListeners() {
        personalMessageView.setListener(this);
    }


    /**
     * This method is used to initiate UI for this sdk_view.
     *
     * @param iIntent Intents used for all information need for UI
     */
    private void populateUI(Intent iIntent) {
        // The extras or either key may be missing. Those values then stay null, and the view shows
        // an empty message and the generic recipient label.
        Bundle iExtras = iIntent.getExtras();
        String iRecipientName = null;
        String iPersonalMessage = null;

        if (iExtras != null) {
            if (iExtras.containsKey("RecipientNameKey")) {
                iRecipientName = 	iExtras.getString("RecipientNameKey");
            }
            if (iExtras.containsKey("PersonalMessageKey")) {
                iPersonalMessage = 	iExtras.getString("PersonalMessageKey");
            }
        }
        personalMessageView.setInfo(iPersonalMessage, iRecipientName);
    }
    //endregion

    //region Navigation
    /**
     * Navigate to previous activity with intents.
     *
     * @param iPersonalMessage Updated personal message if that have changed, may be null-able.
     * @param iIsConfirmed Is the confirm button tapped
     */
    private void navigateToPreviousActivity(@Nullable String iPersonalMessage, boolean iIsConfirmed) {
        // Close gives RESULT_CANCELED with no extra. Confirm gives RESULT_OK, and
        // PersonalMessageKey is then always present.
        int iResult = RESULT_OK;
        if(!iIsConfirmed){
            iResult = RESULT_CANCELED;
        }
        Intent iIntent = new Intent();

        if(iIsConfirmed){
            if(iPersonalMessage == null){   //If it's null than we know that iPersonalMessage was removed
                // An empty string still puts the extra, so the caller sees a removal as OK with ""
                // and a cancel through the result code alone.
                iPersonalMessage = "";
            }
            // This is the same key populateUI reads, so the returned value can be passed straight
            // back in.
            iIntent.putExtra("PersonalMessageKey", iPersonalMessage);
        }
        setResult(iResult, iIntent);
        finish();
    }
    //endregion

    //region User Event
    @Override
    public void personalMessage_didTapCloseButton(PersonalMessageView iPersonalMessageView) {
        navigateToPreviousActivity(null, false);
    }

    @Override
    public void personalMessage_didTapConfirmButton(PersonalMessageView iPersonalMessageView, @Nullable String iPersonalMessage) {
        navigateToPreviousActivity(iPersonalMessage, true);
    }
    //endregion
}
