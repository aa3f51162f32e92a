/*
 * Shows a ContactsView, receives its callbacks, and finishes by handing the chosen contact back to
 * the launching activity as result extras. A pick ends with RESULT_OK and the non-null fields
 * stored under the public key constants. The close button ends with RESULT_CANCELED and no extras.
 * When the view asks for contacts access, the activity requests READ_CONTACTS and, once that is
 * granted, tells the view to read the contacts.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_phone_book;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;

@Keep
public class ContactsActivity extends AppCompatActivity implements ContactsView.ContactsViewListener {

    //region ========== Keys For Intent ===========

    public static final String FIRST_NAME_KEY = "FirstNameKey";
    public static final String LAST_NAME_KEY = "LastNameKey";
    public static final String TITLE_KEY = "TitleKey";
    public static final String COMPANY_KEY = "CompanyKey";
    public static final String EMAIL_KEY = "EmailKey";

    //endregion

    //region ========== UI References =============

    private ContactsView contactsView;

    //endregion


    //region ========== Permission Request Code ===========

    private final int REQUEST_CODE_ASK_PERMISSIONS = 4001;

    //endregion




    //==============================================================================================
    /*                                                                                            *\
        ========== ACTIVITY LIFECYCLE ==========


    /*                                                                                            */
    //==============================================================================================




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contacts);

        // The view must be looked up first, because setupListeners calls setListener on
        // contactsView and would fail while it is still null.
        getReferences();
        setupListeners();
    }



    //==============================================================================================
    /*                                                                                            *\
        ========== INITIALIZATION ==========


    /*                                                                                            */
    //==============================================================================================




    private void getReferences() {
        contactsView = findViewById(R.id.contactsActivity_contactsView);
    }



    private void setupListeners() {
        contactsView.setListener(this);
    }



    //==============================================================================================
    /*                                                                                            *\
        ========== CONTACTS VIEW LISTENER IMPLEMENTATION ==========


    /*                                                                                            */
    //==============================================================================================




    @Override
    public void contactsView_didPickContact(ContactsView sender, @Nullable String firstName, @Nullable String lastName, @Nullable String email, @Nullable String title, @Nullable String company) {
        navigateToPreviousActivity(true, firstName, lastName, email, title, company);
    }


    @Override
    public void contactsView_didTapCloseButton(ContactsView sender) {
        // The nulls are never read, since a false status skips adding extras.
        navigateToPreviousActivity(false, null, null, null, null, null);
    }

    @Override
    public void contactsView_didRequestPermissionToReadContacts(ContactsView sender) {
        // Runtime permission requests exist from API 23. Below that, READ_CONTACTS is granted at
        // install, and this callback does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS};
            // The answer arrives in onRequestPermissionsResult under this same request code.
            requestPermissions(PERMISSIONS, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }



    //region ========== Navigation etc ===========


    private void navigateToPreviousActivity(boolean status, @Nullable String firstName, @Nullable String lastName, @Nullable String email, @Nullable String title, @Nullable String company) {
        Intent intent = new Intent();

        // Each extra is added only when non-null, so the caller gets null from getStringExtra for
        // any field the contact lacked.
        if (status) {
            if (firstName != null)intent.putExtra(FIRST_NAME_KEY, firstName);
            if (lastName != null)intent.putExtra(LAST_NAME_KEY, lastName);
            if (email != null)intent.putExtra(EMAIL_KEY, email);
            if (title != null)intent.putExtra(TITLE_KEY, title);
            if (company != null)intent.putExtra(COMPANY_KEY, company);
        }

        // A cancel still sends an intent, which is empty.
        setResult(status ? RESULT_OK : RESULT_CANCELED, intent);

        // setResult has to come before finish, since the result is delivered to the caller when
        // this activity finishes.
        finish();
    }


    //endregion




    //==============================================================================================
    /*                                                                                            *\
        ========== PERMISSION CALLBACK ==========


    /*                                                                                            */
    //==============================================================================================




    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only index 0 is checked, because a single permission is requested. The array is
                // empty when the request is interrupted. On denial nothing happens and the view is
                // not told.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Read the contacts
                    contactsView.readContacts();


                }
                break;
            default:
                // Request codes not issued by this activity go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
