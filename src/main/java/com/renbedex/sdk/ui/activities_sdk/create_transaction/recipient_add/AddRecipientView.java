/*
 * Collects one transaction recipient's name, email, title and company, with an authentication
 * method, a personal message and an allow-change-recipient switch, either to add a new role or to
 * edit an existing one. The host calls setListener, setTransactionID and updateUIForSigner; the
 * user then types or picks a source from the signer menu (myself, contacts, groups), and most
 * picks are handed to the listener to present a subview. The subviews report back through the
 * listener interfaces this class implements, which update recipientValidation, personalMessage,
 * selectedGroupId and the fields. Confirm validates the fields, then calls
 * CreateTransactionViewModel to add or update the role and apply its details and authentication,
 * and notifies the listener only when every step succeeds. roleID, selectedGroupId, roleType,
 * isSender and the didMadeChanges and signerMenuShowing flags are shared across these paths and
 * decide which branch each action takes.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_add;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.renbedex.sdk.AnalyticsTracker;
import com.renbedex.sdk.R;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.datamodel.manage.EmailMissingException;
import com.renbedex.sdk.datamodel.manage.EmailValidationException;
import com.renbedex.sdk.datamodel.manage.FirstNameMissingException;
import com.renbedex.sdk.datamodel.manage.LastNameMissingException;
import com.renbedex.sdk.datamodel.manage.Role;
import com.renbedex.sdk.datamodel.manage.RoleAlreadyAddedException;
import com.renbedex.sdk.datamodel.manage.RoleDeletionException;
import com.renbedex.sdk.datamodel.manage.TransactionNotFoundException;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;
import com.renbedex.sdk.preparation.Group;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication.AuthenticationMethodsView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication.AuthenticationQAView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication.AuthenticationSMSView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_authentication.RecipientValidation;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_groups.GroupSelectionView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_personal_message.PersonalMessageView;
import com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_phone_book.ContactsView;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * This view assists user in adding/editing recipient information.
 */
@Keep
public class AddRecipientView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        AuthenticationMethodsView.AuthenticationMethodsViewListener, PersonalMessageView.PersonalMessageViewListener,
        ContactsView.ContactsViewListener, GroupSelectionView.GroupSelectionViewListener {

    /**
     * Every view field is bound in getReferences. In the layout editor initialize returns early,
     * so all of them stay null there, and onLayout checks isInEditMode before touching them.
     */
    private EditText firstNameTextField, lastNameTextField, emailTextField, titleTextField, companyTextField;
    private Button closeButton, confirmButton, addSignerButton;
    private TextView titleTextView, detailsTextView, requiredFieldsTextView, authenticationTypeTextView, personalMessageCheckMark,
            addMyselfIcon, addressBookIcon, groupsIcon, addMyselfLabel, addressBookLabel, groupsLabel,
            authenticationLAbel, personalMessageLabel, changeRecipientLabel, errorTextView;
    private LinearLayout backLayer, firstNameBlock, lastNameBlock, emailBlock, titleBlock, companyBlock, signerMenu,
            addMyselfCell, addressBookCell, addGroupCell, authenticationCell, personalMessageCell, changeRecipientCell;
    private View firstNameErrorBar, lastNameErrorBar, emailErrorBar, sectionDivider,
            authenticationLine, personalMessageLine, changeRecipientLine, signerMenuDivider;
    private ScrollView scrollView;
    private FrameLayout frontLayer;
    private Switch allowChangeRecipientSwitch;

    //set fixed duration of animations
    private final long ANIMATION_DURATION = 300;

    // internal status indicator
    private Boolean signerMenuShowing = true;
    /**
     * Mirrors whether the confirm button is currently enabled. enableConfirmButton and
     * disableConfirmButton act only when this flag flips, so repeated calls cost nothing. For
     * example, typing ten characters enables the button once.
     */
    private boolean didMadeChanges = false;
    /**
     * Makes onLayout size the front layer a single time; later layout passes skip it.
     */
    private boolean didSetFrontLayerHeight = false;

    // view model fields
    @Nullable
    private String transactionID, roleID;

    /**
     * Null or empty means no message. The check mark is shown only for a non-empty message on a
     * role that is not the sender.
     */
    @Nullable
    private String personalMessage;

    /**
     * When non-null, confirm adds or updates a group role instead of a person, and
     * validateRequiredFields skips the name and email checks. Tapping add-myself or the address
     * book clears it; didSelectGroup sets it.
     */
    private String selectedGroupId;

    // listener to communicate with holder reactor
    private WeakReference<AddRecipientViewListener> listener;

    /**
     * AddRecipientView required Constructor.
     */
    public AddRecipientView(Context context) {
        super(context);
        // Every constructor ends in initialize, so the layout is inflated and wired as soon as
        // construction finishes, except in the layout editor.
        initialize(context);
    }

    /**
     * AddRecipientView required Constructor.
     */
    public AddRecipientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * AddRecipientView required Constructor.
     */
    public AddRecipientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * AddRecipientView required Constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AddRecipientView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Runs on each attach, so an instance that is detached and attached again logs the screen
     * again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // log screen tracker event
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.ADD_SIGNER_SCREEN);
    }

    /**
     * The listener is held through a WeakReference, so this view does not keep it from being
     * garbage collected. Once it is collected, every callback below is skipped, because each one
     * checks get() for null first.
     */
    public void setListener(AddRecipientViewListener listener) {
        this.listener = new WeakReference<AddRecipientViewListener>(listener);
    }

    /**
     * Must be set before confirm can save anything: onConfirmButtonTapped only disables the button
     * while this is null. It is also the key for the group lookups in manageGroupsLabel and
     * onClick.
     */
    public void setTransactionID (@Nullable String transactionID) {
        this.transactionID = transactionID;
    }

    /**
     * An externally supplied message counts as a user change, so the confirm button is enabled
     * even if the text is the same as before.
     */
    public void setPersonalMessage(@Nullable String personalMessage) {
        this.personalMessage = personalMessage;

        updatePersonalMessageCell();

        enableConfirmButton(true);
    }

    /**
     * Passing true collapses the add-myself cell to zero height and hides the menu divider.
     * Passing false gives the cell 49 dp. Nothing here makes the divider visible again.
     */
    public void setSenderVisible(boolean visible) {

        int viewHeight = (int)Util.convertDpToPixel(49);

        // The default height is Util.convertDpToPixel(49), and it is replaced by 0 only in this
        // branch.
        if (visible) {
            viewHeight = 0;

            if (signerMenuDivider != null) {
                signerMenuDivider.setVisibility(GONE);
            }
        }

        // The cell's existing LayoutParams object is changed in place, and then a layout is
        // requested on the menu that contains it so the new height takes effect.
        addMyselfCell.getLayoutParams().height = viewHeight;
        signerMenu.requestLayout();
    }

    public void setSelectedGroupId(String selectedGroupId) {
        this.selectedGroupId = selectedGroupId;
    }

    public RecipientValidation getRecipientValidation() {
        return recipientValidation;
    }

    /**
     * Starts as a default RecipientValidation. It is replaced wholesale when a role is loaded or
     * when an authentication subview reports back, and updateRecipientInfoOnUI changes it in
     * place. getRecipientValidation hands out this same object.
     */
    private RecipientValidation recipientValidation = new RecipientValidation();

    /**
     * Returns null unless both a transaction and a role id are set. roleID is cleared after a
     * successful add, so right after adding a new recipient this returns null; after an edit it
     * keeps returning the name.
     */
    @Nullable
    public String getRecipientDisplayName() {

        // roleID is non-null only while editing a loaded role, or between a failed add attempt and
        // the next confirm.
        if (transactionID == null || roleID == null) {
            return null;
        }

        String recipientDisplayName = "";

        if (firstNameTextField.getText() != null && !firstNameTextField.getText().toString().trim().isEmpty()) {
            recipientDisplayName += firstNameTextField.getText().toString().trim();
        }

        // The separator is always added and the outer trim removes it when one part is missing.
        // For example, first "Ann " and last "" become "Ann " and then "Ann"; both empty give " ",
        // which trims to empty and returns null.
        recipientDisplayName += " ";

        if (lastNameTextField.getText() != null && !lastNameTextField.getText().toString().trim().isEmpty()) {
            recipientDisplayName += lastNameTextField.getText().toString().trim();
        }

        if (recipientDisplayName.trim().isEmpty()) {
            return null;
        }

        return recipientDisplayName.trim();
    }

    @Nullable
    public String getPersonalMessage() {
        return personalMessage;
    }

    public String getSelectedGroupId() {
        return selectedGroupId;
    }

    /**
     * A null role means add mode: only the title and roleID change, and the fields keep whatever
     * they held. A non-null role fills every field and switches the layout for a sender or a
     * group. The field setText calls trigger the text watcher, which enables confirm, so the
     * button is disabled again at the end.
     */
    public void updateUIForSigner(@Nullable Role role) {

        if (role != null) {

            // Update top bar title: Edit Recipient
            titleTextView.setText(getContext().getResources().getString(R.string.editRecipient));

            // set role id
            roleID = role.getId();

            // roleType drives validation: GROUP makes all three field checks pass automatically.
            roleType = role.getType();

            // Update mandatory fields and email
            firstNameTextField.setText(role.getFirstName());
            lastNameTextField.setText(role.getLastName());
            emailTextField.setText(role.getEmail());

            // A null title or company is replaced by an empty string before it reaches the field;
            // the same is done for company below.
            String updatedTitle = role.getTitle() == null ? "" : role.getTitle();
            // Update title field
            titleTextField.setText(updatedTitle);

            String updatedCompany = role.getCompany() == null ? "" : role.getCompany();
            // Update company field
            companyTextField.setText(updatedCompany);

            // Update validation info
            if (role.getValidation() != null) {
                // Wrapped in a new RecipientValidation built from the role's validation. The auth
                // label below shows the loaded type.
                recipientValidation = new RecipientValidation(role.getValidation());
            } else {
                recipientValidation = new RecipientValidation();
            }

            updateAuthenticationCell();

            personalMessage = role.getEmailMessage();

            // Must be set before updatePersonalMessageCell, which hides the check mark for the
            // sender even when a message exists.
            isSender = role.isSender();

            updatePersonalMessageCell();

            // If this changes the switch state, onCheckedChanged fires and enables confirm; the
            // disable at the end of this branch undoes that.
            allowChangeRecipientSwitch.setChecked(role.isAllowChangeRecipient());

            // A plain signer that is neither sender nor group gets no layout call here, so field
            // visibility and enabled state stay as the previous call left them.
            if (role.isSender()) {

                updateUIForSender();

                selectedGroupId = null;

            } else if (role.getType() == Role.Type.GROUP) {

                // Kept so that confirm takes the updateRoleWithGroup path for this role.
                selectedGroupId = role.getGroupId();

                updateUIForGroup();
            }

            // disable confirm button until the user changes something
            Util.disableButtonAnimated(confirmButton, true, ANIMATION_DURATION);
            // Reset after the setText and setChecked calls above, whose listeners set it to true.
            // Clearing it here lets the next real user edit enable the button again.
            didMadeChanges = false;

        } else {

            // UI: Add / Add Recipient
            titleTextView.setText(getContext().getResources().getString(R.string.addRecipient));

            // set role id
            roleID = null;
        }
    }

    /**
     * Called from didSelectGroup. It switches to the group layout, puts the group name into the
     * first-name field and the email into the hidden email field, turns the switch off and
     * remembers the group id.
     */
    public void updateUIForAddedGroup(String name, String email, String selectedGroupId) {

        updateUIForGroup();

        firstNameTextField.setText(name);
        emailTextField.setText(email);

        // Also fires onCheckedChanged when the switch was on, which enables confirm.
        allowChangeRecipientSwitch.setChecked(false);

        this.selectedGroupId = selectedGroupId;

        // Because enabling is flag-gated, this is a no-op if the watcher already enabled the
        // button; otherwise it makes sure the button is enabled.
        enableConfirmButton(true);
    }

    /**
     * Writes the validation type's string form into the label. Confirm is enabled only when that
     * text differs from what the label already shows. For example, switching from the email type
     * to SMS enables it, while reselecting the same type does not.
     */
    public void updateAuthenticationCell() {

        if (recipientValidation != null) {

            String authType = recipientValidation.getType().toString();

            // On the first call the label still holds the layout's text, so any difference there
            // also enables confirm.
            if (authenticationTypeTextView.getText() != null
                    && !authenticationTypeTextView.getText().toString().equals(authType)) {
                enableConfirmButton(true);
            }
            authenticationTypeTextView.setText(authType);
        }
    }

    /**
     * Shared by the contacts pick and by add-myself while editing. It forces an individual signer,
     * restores the full editable layout, and normalises the values before writing them into the
     * fields.
     */
    public void updateRecipientInfoOnUI(@Nullable String firstName, @Nullable String lastName, @Nullable String email,
                                        @Nullable String title, @Nullable String company) {

        // Switches validation back on for all three fields, even if the role was a group before.
        roleType = Role.Type.SIGNER;

        updateUIForEmptySender();

        // Each null argument becomes an empty string, so the calls below never receive null.
        if (firstName == null) {
            firstName = "";
        }
        if (lastName == null) {
            lastName = "";
        }
        if (email == null) {
            email = "";
        }
        if (title == null) {
            title = "";
        }
        if (company == null) {
            company = "";
        }

        // Update mandatory fields and email
        firstName = Util.stringWithFirstLetterCapitalized(firstName);
        lastName = Util.stringWithFirstLetterCapitalized(lastName);
        email = email.toLowerCase(Locale.ROOT);

        // Update title field
        title = Util.stringWithFirstLetterCapitalized(title);

        // Update company field
        company = Util.stringWithFirstLetterCapitalized(company);

        firstNameTextField.setText(firstName);
        lastNameTextField.setText(lastName);
        emailTextField.setText(email);
        titleTextField.setText(title);
        companyTextField.setText(company);

        // When an existing role gets a new recipient, reset its authentication
        // and personal message preferences to the default behavior.

        if (roleID != null) {

            // Changes the shared validation object in place, so any holder of the same reference
            // sees the switch to email.
            recipientValidation.setValidationEmail();

            // For an existing role that gets a new person, the old message is dropped; for a new
            // role it is kept.
            personalMessage = null;

            updateAuthenticationCell();

            updatePersonalMessageCell();
        }

        enableConfirmButton(true);
    }

    /**
     * INVISIBLE rather than GONE keeps the check mark's space, so the cell layout does not shift
     * when it toggles.
     */
    private void updatePersonalMessageCell() {

        if (personalMessage != null && !personalMessage.isEmpty()) {
            if (!isSender) {
                personalMessageCheckMark.setVisibility(VISIBLE);
            } else {
                personalMessageCheckMark.setVisibility(INVISIBLE);
            }
        } else {
            personalMessageCheckMark.setVisibility(INVISIBLE);
        }
    }

    //region create UI
    private void initialize(Context context) {

        // inside the layout editor, "isInEditMode" returns "true", otherwise "false"
        if (isInEditMode()) {
            // Skipping initialization leaves every view field null, so the inflated layout is not
            // shown in the editor preview.
            return;
        }

        // Order matters: views must be bound before listeners are attached and fonts, visibility
        // and menu state are applied.
        getReferences(context);

        setupListeners();

        setupUI();
    }

    /**
     * Inflates the layout with this view as its root, so its children are attached directly under
     * this LinearLayout. Each cast must match the element type in the layout, or a
     * ClassCastException is thrown.
     */
    private void getReferences(Context context) {
        // inflate view
        View view = inflate(context, R.layout.view_add_recipient, this); //attach this view to parent automatically

        closeButton = (Button)view.findViewById(R.id.addRecipientMainView_closeButton);
        confirmButton = (Button)view.findViewById(R.id.addRecipientMainView_confirmButton);
        addSignerButton = (Button)view.findViewById(R.id.addRecipientMainView_signerButton);
        titleTextView = (TextView)view.findViewById(R.id.addRecipientMainView_topBarTitleTextView);
        detailsTextView = (TextView)view.findViewById(R.id.addRecipientMainView_detailsTextView);
        requiredFieldsTextView = (TextView)view.findViewById(R.id.addRecipientMainView_requiredFieldsTextView);
        authenticationTypeTextView = (TextView)view.findViewById(R.id.addRecipientMainView_authenticationTypeTextView);
        personalMessageCheckMark = (TextView)view.findViewById(R.id.addRecipientMainView_personalMessageCheckmark);
        addMyselfIcon = (TextView)view.findViewById(R.id.addRecipientMainView_addMyselfIcon);
        addMyselfLabel = (TextView)view.findViewById(R.id.addRecipientMainView_addMyselfLabel);
        addressBookIcon = (TextView)view.findViewById(R.id.addRecipientMainView_addressBookIcon);
        addressBookLabel = (TextView)view.findViewById(R.id.addRecipientMainView_addressBookLabel);
        groupsLabel = (TextView)view.findViewById(R.id.addRecipientMainView_groupsLabel);
        groupsIcon = (TextView)view.findViewById(R.id.addRecipientMainView_groupsIcon);
        authenticationLAbel = (TextView)view.findViewById(R.id.addRecipientMainView_authenticationLabel);
        personalMessageLabel = (TextView)view.findViewById(R.id.addRecipientMainView_personalMessageLabel);
        changeRecipientLabel = (TextView)view.findViewById(R.id.addRecipientMainView_changeRecipientLabel);
        errorTextView = (TextView)view.findViewById(R.id.addRecipientMainView_errorTextView);

        backLayer = (LinearLayout)view.findViewById(R.id.addRecipientMainView_backLayerView);
        firstNameBlock = (LinearLayout)view.findViewById(R.id.addRecipientMainView_firstNameBlock);
        lastNameBlock = (LinearLayout)view.findViewById(R.id.addRecipientMainView_lastNameBlock);
        emailBlock = (LinearLayout)view.findViewById(R.id.addRecipientMainView_emailBlock);
        titleBlock = (LinearLayout)view.findViewById(R.id.addRecipientMainView_titleBlock);
        companyBlock = (LinearLayout)view.findViewById(R.id.addRecipientMainView_companyBlock);
        signerMenu = (LinearLayout)view.findViewById(R.id.addRecipientMainView_signerMenu);
        addMyselfCell = (LinearLayout)view.findViewById(R.id.addRecipientMainView_addMyselfLayout);
        addressBookCell = (LinearLayout)view.findViewById(R.id.addRecipientMainView_addressBookLayout);
        addGroupCell = (LinearLayout)view.findViewById(R.id.addRecipientMainView_groupsLayout);
        authenticationCell = (LinearLayout)view.findViewById(R.id.addRecipientMainView_authenticationBlock);
        personalMessageCell = (LinearLayout)view.findViewById(R.id.addRecipientMainView_personalMessageBlock);
        changeRecipientCell = (LinearLayout)view.findViewById(R.id.addRecipientMainView_changeRecipientCell);

        firstNameErrorBar = (View)view.findViewById(R.id.addRecipientMainView_firstNameErrorBarView);
        lastNameErrorBar = (View)view.findViewById(R.id.addRecipientMainView_lastNameErrorBarView);
        emailErrorBar = (View)view.findViewById(R.id.addRecipientMainView_emailErrorBarView);
        sectionDivider = (View)view.findViewById(R.id.addRecipientMainView_sectionDividerLine);
        authenticationLine = (View)view.findViewById(R.id.addRecipientMainView_authenticationLine);
        personalMessageLine = (View)view.findViewById(R.id.addRecipientMainView_personalMessageLine);
        changeRecipientLine = (View)view.findViewById(R.id.addRecipientMainView_changeRecipientLine);
        signerMenuDivider = (View)view.findViewById(R.id.addRecipientMainView_signerMenu_divider);

        firstNameTextField = (EditText)view.findViewById(R.id.addRecipientMainView_firstNameEditText);
        lastNameTextField = (EditText)view.findViewById(R.id.addRecipientMainView_lastNameEditText);
        emailTextField = (EditText)view.findViewById(R.id.addRecipientMainView_emailEditText);
        titleTextField = (EditText)view.findViewById(R.id.addRecipientMainView_titleEditText);
        companyTextField = (EditText)view.findViewById(R.id.addRecipientMainView_companyEditText);

        scrollView = (ScrollView)view.findViewById(R.id.addRecipientMainView_scrollView);
        frontLayer = (FrameLayout)view.findViewById(R.id.addRecipientMainView_frontLayer);

        allowChangeRecipientSwitch = (Switch)view.findViewById(R.id.addRecipientMainView_changeRecipientSwitch);
    }

    /**
     * All clicks go to the single onClick, which dispatches on the view id.
     */
    private void setupListeners() {
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        addSignerButton.setOnClickListener(this);
        backLayer.setOnClickListener(this);
        allowChangeRecipientSwitch.setOnCheckedChangeListener(this);
        frontLayer.setOnClickListener(this);
        addMyselfCell.setOnClickListener(this);
        addressBookCell.setOnClickListener(this);
        addGroupCell.setOnClickListener(this);
        authenticationCell.setOnClickListener(this);
        personalMessageCell.setOnClickListener(this);

        // One shared watcher instance serves all five fields, so an edit in any of them enables
        // confirm.
        firstNameTextField.addTextChangedListener(textChangedListener);
        lastNameTextField.addTextChangedListener(textChangedListener);
        emailTextField.addTextChangedListener(textChangedListener);
        titleTextField.addTextChangedListener(textChangedListener);
        companyTextField.addTextChangedListener(textChangedListener);
    }

    /**
     * Applies the fonts, hides the error bars and the check mark, disables confirm and collapses
     * the signer menu. signerMenuShowing starts as true, so the non-animated build-out below
     * really runs, leaving the menu shrunk and transparent, the front layer invisible, and the
     * flag false.
     */
    private void setupUI () {

        // apply font
        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);

        // If the font cannot be loaded, these views keep their default typeface; the Roboto block
        // below works the same way.
        if (iconFont != null) {
            closeButton.setTypeface(iconFont);
            confirmButton.setTypeface(iconFont);
            addSignerButton.setTypeface(iconFont);
            personalMessageCheckMark.setTypeface(iconFont);
            addMyselfIcon.setTypeface(iconFont);
            addressBookIcon.setTypeface(iconFont);
            groupsIcon.setTypeface(iconFont);
        }

        Typeface robotoFont = Util.getFontFromResources(R.raw.roboto_regular);

        if (robotoFont != null) {
            titleTextView.setTypeface(robotoFont);
            detailsTextView.setTypeface(robotoFont);
            requiredFieldsTextView.setTypeface(robotoFont);
            authenticationTypeTextView.setTypeface(robotoFont);
            firstNameTextField.setTypeface(robotoFont);
            lastNameTextField.setTypeface(robotoFont);
            emailTextField.setTypeface(robotoFont);
            titleTextField.setTypeface(robotoFont);
            companyTextField.setTypeface(robotoFont);
            addMyselfLabel.setTypeface(robotoFont);
            addressBookLabel.setTypeface(robotoFont);
            groupsLabel.setTypeface(robotoFont);
            authenticationLAbel.setTypeface(robotoFont);
            personalMessageLabel.setTypeface(robotoFont);
            changeRecipientLabel.setTypeface(robotoFont);
        }

        // The error bars start hidden and appear only after a failed validation.
        firstNameErrorBar.setVisibility(INVISIBLE);
        lastNameErrorBar.setVisibility(INVISIBLE);
        emailErrorBar.setVisibility(INVISIBLE);
        personalMessageCheckMark.setVisibility(INVISIBLE);

        // disable confirm button
        Util.disableButtonAnimated(confirmButton, false, ANIMATION_DURATION);

        // build out signer menu non-animated
        buildOutSignerMenuAnimated(false, null);
    }

    /**
     * Stretches the front layer once, after the first real layout, so that it covers at least this
     * view's height.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // In the editor, frontLayer was never bound, so nothing below may run.
        if (isInEditMode()) {
            return;
        }

        // After the first sizing, later layout passes leave the front layer's height alone even if
        // this view is resized.
        if (didSetFrontLayerHeight) {
            return;
        }

        if (frontLayer != null) {

            // LayoutParams heights for MATCH_PARENT or WRAP_CONTENT are negative, so max then
            // picks the measured height. For example, a measured height of 1200 with MATCH_PARENT
            // (-1) gives 1200.
            frontLayer.getLayoutParams().height = Math.max(getHeight(), this.getLayoutParams().height);
            frontLayer.requestLayout();

            // Set only when frontLayer exists, so a pass without it is retried on the next layout.
            didSetFrontLayerHeight = true;
        }
    }
    //endregion

    //region update UI
    private void updateUIForSender() {

        // Update top bar title: Sender
        titleTextView.setText(getContext().getResources().getString(R.string.sender));

        // disable all fields
        disableTextField(firstNameTextField);
        // The sender's fields are locked and greyed out so the user cannot edit them.
        disableTextField(lastNameTextField);
        disableTextField(emailTextField);
        disableTextField(titleTextField);
        disableTextField(companyTextField);

        // Update UI
        sectionDivider.setVisibility(INVISIBLE);
        // These views are made INVISIBLE rather than GONE, so they keep their layout space while
        // hidden.
        authenticationCell.setVisibility(INVISIBLE);
        authenticationLine.setVisibility(INVISIBLE);
        personalMessageCell.setVisibility(INVISIBLE);
        personalMessageLine.setVisibility(INVISIBLE);
        changeRecipientCell.setVisibility(INVISIBLE);
        changeRecipientLine.setVisibility(INVISIBLE);
        requiredFieldsTextView.setVisibility(INVISIBLE);

        // Update the Add Signer button
        addSignerButton.getLayoutParams().width = 0;
        // Zero width removes the add-signer button from view, so the signer menu cannot be opened
        // while the sender role is shown. No method in this class restores the width.
        addSignerButton.requestLayout();
    }

    /**
     * Called by updateRecipientInfoOnUI. It undoes what updateUIForGroup hid: the authentication
     * cell gets a fixed 45 dp height, all five blocks become visible with starred hints on the
     * required ones, and every field is enabled in black.
     */
    private void updateUIForEmptySender() {

        // Update top bar title: Sender
        titleTextView.setText(getContext().getResources().getString(R.string.sender));

        // Update UI
        authenticationCell.getLayoutParams().height = (int)Util.convertDpToPixel(45);
        // Assigning the height alone does not resize the cell; requestLayout applies it.
        authenticationCell.requestLayout();
        authenticationLine.setVisibility(VISIBLE);
        requiredFieldsTextView.setVisibility(VISIBLE);

        // Update mandatory text field hints
        firstNameTextField.setHint(R.string.firstName_star);
        lastNameBlock.setVisibility(VISIBLE);
        lastNameTextField.setHint(R.string.lastName_star);
        emailBlock.setVisibility(VISIBLE);
        emailTextField.setHint(R.string.EmailAddress_star);

        // Show title & company fields
        titleBlock.setVisibility(VISIBLE);
        titleTextField.setHint(R.string.title);
        companyBlock.setVisibility(VISIBLE);
        companyTextField.setHint(R.string.company);

        // enable all fields
        enableTextField(firstNameTextField);
        enableTextField(lastNameTextField);
        enableTextField(emailTextField);
        enableTextField(titleTextField);
        enableTextField(companyTextField);
    }

    /**
     * Used for an edited group role and for a group picked from the list. The group's name and
     * email come from the group, so the fields are locked.
     */
    private void updateUIForGroup() {

        // Update top bar title: Group
        titleTextView.setText(getContext().getResources().getString(R.string.group));

        // disable all fields
        disableTextField(firstNameTextField);
        disableTextField(lastNameTextField);
        disableTextField(emailTextField);
        disableTextField(titleTextField);
        disableTextField(companyTextField);

        // Update UI
        authenticationCell.getLayoutParams().height = 0;
        // The authentication cell is collapsed to zero height because group roles are saved
        // without a user-chosen method on this screen; updateUIForEmptySender gives it 45 dp
        // again.
        authenticationCell.requestLayout();
        authenticationLine.setVisibility(INVISIBLE);
        requiredFieldsTextView.setVisibility(INVISIBLE);

        // Update mandatory text fields
        firstNameTextField.setHint(R.string.GroupName);
        // GONE, unlike INVISIBLE, also frees the layout space, so the form shrinks to the
        // group-name field.
        lastNameBlock.setVisibility(GONE);
        emailBlock.setVisibility(GONE);

        // Hide title & company fields
        titleBlock.setVisibility(GONE);
        companyBlock.setVisibility(GONE);
    }

    /**
     * setEnabled(false) stops user input but not programmatic setText, so the update methods can
     * still fill locked fields.
     */
    private void disableTextField(EditText textField) {
        textField.setEnabled(false);
        textField.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorGrey));
    }

    /**
     * Counterpart of disableTextField: allows input again and restores black text.
     */
    private void enableTextField(EditText textField) {
        textField.setEnabled(true);
        textField.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorBlack));
    }
    //endregion

    //region animations
    private void showFrontLayerAnimated(boolean isAnimated, @Nullable final Runnable completion) {

        // Made visible before the fade starts, so the fade is seen and the layer catches taps that
        // close the menu.
        frontLayer.setVisibility(VISIBLE);

        // runnable
        Runnable setFinalState = new Runnable() {
            @Override
            public void run() {
                frontLayer.setAlpha(1);

                if (completion != null) {
                    completion.run();
                }
            }
        };

        // animation
        if (isAnimated) {
            // withEndAction runs only if the animation ends normally. If another animate() call on
            // the same view cancels it, neither the final state nor the completion runs.
            frontLayer.animate().setDuration(ANIMATION_DURATION).alpha(1).withEndAction(setFinalState);

        } else {
            setFinalState.run();
        }
    }

    /**
     * Fades the layer out, then makes it INVISIBLE so it stops receiving the taps that onClick
     * uses to close the menu.
     */
    private void hideFrontLayerAnimated(boolean isAnimated, @Nullable final Runnable completion) {

        // runnable
        Runnable setFinalState = new Runnable() {
            @Override
            public void run() {
                frontLayer.setAlpha(0);
                // Alpha is set to 0 before hiding, so the next show starts its fade from fully
                // transparent.
                frontLayer.setVisibility(INVISIBLE);

                if (completion != null) {
                    completion.run();
                }
            }
        };

        // animation
        if (isAnimated) {
            // Uses the same duration as the signer menu animations, so the two finish together in
            // buildOutSignerMenuAnimated.
            frontLayer.animate().setDuration(ANIMATION_DURATION).alpha(0).withEndAction(setFinalState);

        } else {
            setFinalState.run();
        }
    }

    /**
     * The groups entry's color is refreshed before each show, so it reflects the groups available
     * for the transaction at that moment.
     */
    private void showSignerMenuAnimated(boolean isAnimated, @Nullable final Runnable completion) {

        // Only the color changes; the groups click handler checks the available groups again on
        // its own.
        manageGroupsLabel();

        // runnable
        Runnable setFinalState = new Runnable() {
            @Override
            public void run() {
                // The menu returns to full size and opacity; hideSignerMenuAnimated shrinks it to
                // 0.9 scale and zero opacity.
                signerMenu.setScaleY(1);
                signerMenu.setScaleX(1);
                signerMenu.setAlpha(1);

                if (completion != null) {
                    completion.run();
                }
            }
        };

        // animation
        if (isAnimated) {
            signerMenu.animate().setDuration(ANIMATION_DURATION).scaleX(1).scaleY(1).alpha(1).withEndAction(setFinalState);

        } else {
            setFinalState.run();
        }
    }

    /**
     * Colors the groups icon and label with the accent color when the transaction has at least one
     * group, and grey when the list is null or empty.
     */
    private void manageGroupsLabel() {

        try {

            // Called with whatever transactionID holds, including null.
            List<Group> availableGroups = CreateTransactionViewModel.getAvailableGroupsForTransaction(transactionID);

            if (availableGroups != null && availableGroups.size() != 0) {
                groupsIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.topBarRightButtonColor));
                groupsLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.topBarRightButtonColor));
            } else {
                groupsIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorGrey));
                groupsLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorGrey));
            }

        } catch (TransactionNotFoundException e) {
            // On a missing transaction the stack trace is printed and the colors keep their
            // previous values.
            e.printStackTrace();
        }
    }

    /**
     * The menu is shrunk to 90% and made transparent, but its visibility is not changed.
     */
    private void hideSignerMenuAnimated(boolean isAnimated, @Nullable final Runnable completion) {

        // runnable
        Runnable setFinalState = new Runnable() {
            @Override
            public void run() {
                // The end state is also applied directly when not animating, so both paths leave
                // the same scale and alpha.
                signerMenu.setScaleY(0.9f);
                signerMenu.setScaleX(0.9f);
                signerMenu.setAlpha(0);

                if (completion != null) {
                    completion.run();
                }
            }
        };

        // animation
        if (isAnimated) {
            signerMenu.animate().setDuration(ANIMATION_DURATION).scaleX(0.9f).scaleY(0.9f).alpha(0).withEndAction(setFinalState);

        } else {
            setFinalState.run();
        }
    }

    private void buildInSignerMenuAnimated(boolean isAnimated, @Nullable final Runnable completion) {

        // signerMenuShowing has three states: true while shown, false while hidden, and null while
        // an animation runs. Returning on null or true ignores repeated taps during an animation
        // or while already open. When it returns early, the completion is not run.
        if (signerMenuShowing == null || signerMenuShowing) {
            return;
        }

        // Marks the transition as in progress before any animation starts, so a second tap in the
        // same frame is rejected too.
        signerMenuShowing = null;

        // scroll the view to the top
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        // show the front layer
        showFrontLayerAnimated(isAnimated, null);

        // show the signer menu
        showSignerMenuAnimated(isAnimated, new Runnable() {
            @Override
            public void run() {
                // Only the menu's completion sets the flag; the front layer animation runs in
                // parallel with no completion of its own.
                signerMenuShowing = true;

                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    private void buildOutSignerMenuAnimated(boolean isAnimated, @Nullable final Runnable completion) {

        // Mirrors buildInSignerMenuAnimated: it returns when the menu is already hidden or
        // animating. A completion passed here, such as a listener call from onClick, is then
        // dropped.
        if (signerMenuShowing == null || !signerMenuShowing) {
            return;
        }

        // The null state blocks buildInSignerMenuAnimated until the hide completes.
        signerMenuShowing = null;

        // hide the signer menu
        hideSignerMenuAnimated(isAnimated, null);

        // hide the front layer
        hideFrontLayerAnimated(isAnimated, new Runnable() {
            @Override
            public void run() {
                // The flag becomes false and the caller's completion runs only after the front
                // layer's fade ends. This is why the listener calls in onClick happen once the
                // menu is fully gone.
                signerMenuShowing = false;

                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    /**
     * The animated parameter is passed through to Util.
     */
    private void enableConfirmButton(boolean animated) {

        // Already enabled, so nothing is animated again.
        if (didMadeChanges) {
            return;
        }

        Util.enableButtonAnimated(confirmButton, animated, ANIMATION_DURATION);

        didMadeChanges = true;
    }

    /**
     * Called whenever a confirm attempt fails, so the user must change something before trying
     * again.
     */
    private void disableConfirmButton(boolean animated) {

        if (!didMadeChanges) {
            return;
        }

        Util.disableButtonAnimated(confirmButton, animated, ANIMATION_DURATION);

        didMadeChanges = false;
    }
    //endregion

    //region validation
    private Role.Type roleType = Role.Type.SIGNER;
    /**
     * Set only by updateUIForSigner. It decides only whether the personal-message check mark may
     * show.
     */
    private boolean isSender = false;

    /**
     * A GROUP role passes without looking at the field. Otherwise the trimmed text must be
     * non-empty. With shouldShowError the bar and the shake reflect the result. validateLastName
     * works the same way.
     */
    private boolean validateFirstName(boolean shouldShowError) {

        if (roleType == Role.Type.GROUP) {
            return true;
        }

        // Whitespace alone counts as missing, because the text is trimmed before the empty check.
        boolean validFirstName = !(firstNameTextField.getText() == null
                || firstNameTextField.getText().toString().trim().isEmpty());

        if (shouldShowError) {
            updateUIForFirstNameValidation(validFirstName);
        }

        return validFirstName;
    }

    private boolean validateLastName(boolean shouldShowError) {

        if (roleType == Role.Type.GROUP) {
            return true;
        }

        boolean validLastName = !(lastNameTextField.getText() == null
                || lastNameTextField.getText().toString().trim().isEmpty());

        if (shouldShowError) {
            updateUIForLastNameValidation(validLastName);
        }

        return validLastName;
    }

    /**
     * A GROUP role passes. Otherwise the trimmed address must be non-empty and accepted by
     * Util.isEmailAddressValid.
     */
    private boolean validateEmail(boolean shouldShowError) {

        if (roleType == Role.Type.GROUP) {
            return true;
        }

        // The empty checks come first, so Util.isEmailAddressValid is only called with non-empty
        // trimmed text.
        boolean validEmail = !(emailTextField.getText() == null
                || emailTextField.getText().toString().trim().isEmpty()
                || !Util.isEmailAddressValid(emailTextField.getText().toString().trim()));

        if (shouldShowError) {
            updateUIForEmailValidation(validEmail);
        }

        return validEmail;
    }

    /**
     * Used by confirm with shouldShowError true. It returns whether all three required fields
     * pass.
     */
    private boolean validateRequiredFields(boolean shouldShowError) {

        // A selected group skips validation entirely; the error text is not hidden in that case.
        if (selectedGroupId != null) {
            return true;
        }

        // Clears any earlier "already added" message before the fields are rechecked.
        errorTextView.setVisibility(GONE);

        // validate every field so that all errors are shown
        boolean validFirstName = validateFirstName(shouldShowError);
        boolean validLastName = validateLastName(shouldShowError);
        boolean validEmail = validateEmail(shouldShowError);

        return validFirstName && validLastName && validEmail;
    }

    /**
     * A valid result only hides the bar. An invalid one shows it and shakes the block. The bar
     * stays visible while the user types, until the next validation. The last-name and email
     * variants work the same way.
     */
    private void updateUIForFirstNameValidation(boolean valid) {

        if (valid) {
            firstNameErrorBar.setVisibility(INVISIBLE);

        } else {
            firstNameErrorBar.setVisibility(VISIBLE);
            // The shake runs for ANIMATION_DURATION, the same length as the other animations.
            ViewUtil.shakeView(firstNameBlock, 10, ANIMATION_DURATION, null);
        }
    }

    private void updateUIForLastNameValidation(boolean valid) {

        if (valid) {
            lastNameErrorBar.setVisibility(INVISIBLE);

        } else {
            lastNameErrorBar.setVisibility(VISIBLE);
            ViewUtil.shakeView(lastNameBlock, 10, ANIMATION_DURATION, null);
        }
    }

    private void updateUIForEmailValidation(boolean valid) {

        if (valid) {
            emailErrorBar.setVisibility(INVISIBLE);

        } else {
            emailErrorBar.setVisibility(VISIBLE);
            ViewUtil.shakeView(emailBlock, 10, ANIMATION_DURATION, null);
        }
    }
    //endregion

    //region text change listener
    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // This also fires for programmatic setText calls, which is why updateUIForSigner disables
        // the button again after filling the fields.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            enableConfirmButton(true);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    //endregion

    //region Actions
    @Override
    public void onClick(View view) {

        // Every click registered in setupListeners arrives here and is dispatched on the view id.
        if (view.getId() == R.id.addRecipientMainView_closeButton) {

            // The close event is logged even when no listener is reachable.
            if (listener != null && listener.get() != null) {
                listener.get().addRecipientView_didTapCloseButton(this);
            }

            AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_RECIPIENT_BACK_BUTTON, null);

        } else if (view.getId() == R.id.addRecipientMainView_confirmButton) {
            onConfirmButtonTapped();

            AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_RECIPIENT_ADD_BUTTON, null);

        } else if (view.getId() == R.id.addRecipientMainView_signerButton) {
            // Opens the signer menu; the guard in buildInSignerMenuAnimated ignores taps while it
            // animates or is already open.
            buildInSignerMenuAnimated(true, null);

        } else if (view.getId() == R.id.addRecipientMainView_addMyselfLayout) {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_RECIPIENT_ADD_MYSELF, null);

            // Choosing a person discards any group chosen earlier.
            selectedGroupId = null;

            // For a new role the host supplies the sender's data once the menu has closed. For an
            // existing role the fields are filled here from the stored identity, which also resets
            // the role's authentication to email and clears its personal message.
            if (roleID == null) {

                buildOutSignerMenuAnimated(true, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && listener.get() != null) {
                            listener.get().addRecipientView_didTapAddMyselfButton(AddRecipientView.this);
                        }
                    }
                });

            } else {

                // The identity is used without a null check, and its fields go through the same
                // null-to-empty normalisation as a contact.
                Identity identity = Identity.getIdentity();

                updateRecipientInfoOnUI(identity.getFirstName(), identity.getLastName(),
                        identity.getEmail(), identity.getTitle(), identity.getCompany());

                buildOutSignerMenuAnimated(true, null);
            }

        } else if (view.getId() == R.id.addRecipientMainView_addressBookLayout) {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_RECIPIENT_ADD_FROM_CONTACTS, null);

            // The group is cleared before the contact is picked; cancelling the contacts view does
            // not restore it.
            selectedGroupId = null;

            buildOutSignerMenuAnimated(true, new Runnable() {
                @Override
                public void run() {
                    if (listener != null && listener.get() != null) {
                        listener.get().addRecipientView_didTapAddressBookButton(AddRecipientView.this);
                    }
                }
            });

        } else if (view.getId() == R.id.addRecipientMainView_groupsLayout) {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_RECIPIENT_ADD_FROM_GROUPS, null);

            // Checks the available groups again, whatever color manageGroupsLabel gave the entry.
            try {

                List<Group> availableGroups = CreateTransactionViewModel.getAvailableGroupsForTransaction(transactionID);

                // With no groups the method returns and the menu stays open, since the entry only
                // looks disabled through its grey color.
                if (availableGroups == null || availableGroups.size() == 0) {
                    return;
                }

            } catch (TransactionNotFoundException e) {
                e.printStackTrace();
                return;
            }

            // selectedGroupId is not changed here; it is set later, when didSelectGroup reports a
            // choice.
            buildOutSignerMenuAnimated(true, new Runnable() {
                @Override
                public void run() {
                    if (listener != null && listener.get() != null) {
                        listener.get().addRecipientView_didTapAddGroupButton(AddRecipientView.this);
                    }
                }
            });

        } else if (view.getId() == R.id.addRecipientMainView_frontLayer) {
            // Tapping the dimmed layer outside the menu closes the menu without choosing anything.
            buildOutSignerMenuAnimated(true, null);

        } else if (view.getId() == R.id.addRecipientMainView_authenticationBlock) {

            if (listener != null && listener.get() != null) {
                // The listener receives this view's current validation object itself, not a new
                // one.
                listener.get().addRecipientView_didTapAuthenticationCell(this, recipientValidation);
            }

        } else if (view.getId() == R.id.addRecipientMainView_personalMessageBlock) {
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_RECIPIENT_PERSONAL_MESSAGE, null);

            if (listener != null && listener.get() != null) {
                listener.get().addRecipientView_didTapPersonalMessageCell(this, personalMessage);
            }

        } else if (view.getId() == R.id.addRecipientMainView_backLayerView) {

            // A tap on the background only dismisses the soft keyboard.
            Util.hideSoftKeyboard(this);
        }
    }

    /**
     * When roleID is null it adds a role; otherwise it updates that role. In both paths it then
     * sets the message and switch, then the authentication. The listener is told only when every
     * step returns true; any false or exception disables confirm, except the deletion failure,
     * which is forwarded to the listener.
     */
    private void onConfirmButtonTapped() {

        // A missing transaction fails silently: only the button is disabled.
        if (!validateRequiredFields(true) || transactionID == null) {
            disableConfirmButton(true);
            return;
        }

        String firstName = firstNameTextField.getText().toString().trim();
        String lastName = lastNameTextField.getText().toString().trim();
        String email = emailTextField.getText().toString().trim();

        String title;
        String company;

        // A blank title is sent as null rather than as an empty string; company below is handled
        // the same way.
        if (titleTextField.getText() == null || titleTextField.getText().toString().trim().isEmpty()) {
            title = null;
        } else {
            title = titleTextField.getText().toString().trim();
        }

        if (companyTextField.getText() == null || companyTextField.getText().toString().trim().isEmpty()) {
            company = null;
        } else {
            company = companyTextField.getText().toString().trim();
        }

        // The name and email are read even for a group; the group paths pass only the group id.
        if (roleID == null) {
            // Add role

            try {

                Role newRole;

                // A selected group takes priority over the typed fields.
                if (selectedGroupId != null) {
                    newRole = CreateTransactionViewModel.addGroupAsRole(transactionID, selectedGroupId, null, null, -1);
                } else {
                    newRole = CreateTransactionViewModel.addRole(transactionID, firstName, lastName, email, company, title);
                }

                // From here on the role exists, so a later confirm updates it instead of adding it again.
                roleID = newRole.getId();

                // Each later call is chained with &&, so after the first false the remaining calls
                // are skipped and success stays false.
                boolean success = CreateTransactionViewModel.setRoleDetails(transactionID, newRole.getId(),
                        personalMessage, allowChangeRecipientSwitch.isChecked());

                // A validation type without a case here leaves success as setRoleDetails returned
                // it.
                switch (recipientValidation.getType()) {
                    case EMAIL:
                        success = success && CreateTransactionViewModel.setRoleAuthToEmail(transactionID, newRole.getId());
                        break;
                    case QUESTION_ANSWER:
                        success = success && CreateTransactionViewModel.setRoleAuthToQaA(transactionID, newRole.getId(),
                                recipientValidation.getQuestion1(), recipientValidation.getAnswer1(), recipientValidation.isMaskAnswer1(),
                                recipientValidation.getQuestion2(), recipientValidation.getAnswer2(), recipientValidation.isMaskAnswer2());
                        break;
                    case SMS:
                        success = success && CreateTransactionViewModel.setRoleAuthToSMS(transactionID, newRole.getId(), recipientValidation.getCellphone());
                        break;
                }

                // On failure roleID keeps the new id, so the next confirm takes the update path
                // for the same role.
                if (success) {
                    // Clearing the id puts the view back into add mode before the host is
                    // notified.
                    roleID = null;

                    if (listener != null && listener.get() != null) {
                        listener.get().addRecipientView_didTapConfirmButton(this);
                    }

                } else {
                    disableConfirmButton(true);
                }

            } catch (FirstNameMissingException e) {
                // The exceptions thrown by the view model mark the matching field even if local
                // validation passed.
                updateUIForFirstNameValidation(false);
                disableConfirmButton(true);

            } catch (LastNameMissingException e) {
                updateUIForLastNameValidation(false);
                disableConfirmButton(true);

            } catch (EmailMissingException | EmailValidationException e) {
                updateUIForEmailValidation(false);
                disableConfirmButton(true);

            } catch (RoleAlreadyAddedException e) {

                // A duplicate recipient shows the message and marks the email field, since the
                // email is the only field shown as the cause.
                disableConfirmButton(true);

                errorTextView.setText(getContext().getResources().getString(R.string.recipientAlreadyAddedErrorMsg));
                errorTextView.setVisibility(VISIBLE);
                updateUIForEmailValidation(false);

            } catch (Exception e) {
                // Any other exception is printed and only disables confirm. If it was thrown after
                // roleID was set, the next confirm updates that role.
                e.printStackTrace();
                disableConfirmButton(true);
            }

        } else {
            // Update role with the given id

            try {

                // The person or group path is chosen by selectedGroupId, not by roleType.
                if (selectedGroupId == null) {
                    // The returned id replaces roleID, and every call below uses it.
                    roleID = CreateTransactionViewModel.updateRole(transactionID, roleID, firstName, lastName, email, company, title);

                } else {
                    // Like updateRole, this returns the role id that the following calls use.
                    roleID = CreateTransactionViewModel.updateRoleWithGroup(transactionID, roleID, selectedGroupId);
                }

                // The same && chaining as in the add path applies, so after one failure the
                // remaining setters are skipped.
                boolean success = CreateTransactionViewModel.setRoleDetails(transactionID, roleID,
                        personalMessage, allowChangeRecipientSwitch.isChecked());

                switch (recipientValidation.getType()) {
                    case EMAIL:
                        success = success && CreateTransactionViewModel.setRoleAuthToEmail(transactionID, this.roleID);
                        break;
                    case QUESTION_ANSWER:
                        success = success && CreateTransactionViewModel.setRoleAuthToQaA(transactionID, this.roleID,
                                recipientValidation.getQuestion1(), recipientValidation.getAnswer1(), recipientValidation.isMaskAnswer1(),
                                recipientValidation.getQuestion2(), recipientValidation.getAnswer2(), recipientValidation.isMaskAnswer2());
                        break;
                    case SMS:
                        success = success && CreateTransactionViewModel.setRoleAuthToSMS(transactionID, this.roleID, recipientValidation.getCellphone());
                        break;
                }

                // roleID is kept after a successful update, so the view stays in edit mode.
                if (success) {
                    if (listener != null && listener.get() != null) {
                        listener.get().addRecipientView_didTapConfirmButton(this);

                    }

                } else {
                    disableConfirmButton(true);
                }

            } catch (FirstNameMissingException e) {
                updateUIForFirstNameValidation(false);
                disableConfirmButton(true);

            } catch (LastNameMissingException e) {
                updateUIForLastNameValidation(false);
                disableConfirmButton(true);

            } catch (EmailMissingException | EmailValidationException e) {
                updateUIForEmailValidation(false);
                disableConfirmButton(true);

            } catch (RoleAlreadyAddedException e) {

                disableConfirmButton(true);

                errorTextView.setText(getContext().getResources().getString(R.string.recipientAlreadyAddedErrorMsg));
                errorTextView.setVisibility(VISIBLE);
                updateUIForEmailValidation(false);

            } catch (RoleDeletionException e) {
                // Only the update path catches this. The confirm button state is not changed; the
                // host is informed instead.
                e.printStackTrace();

                // The listener method takes no sender argument.
                if (listener != null && listener.get() != null) {
                    listener.get().addRecipientView_roleDeletionDidFailed();
                }

            } catch (Exception e) {
                e.printStackTrace();
                disableConfirmButton(true);
            }
        }
    }

    /**
     * Any toggle, including programmatic setChecked calls, counts as a change and is logged.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        enableConfirmButton(true);

        AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_RECIPIENT_ALLOW_CHANGE_RECIPIENT_TOGGLE, null);
    }
    //endregion

    //region AuthenticationMethodsViewListener members
    @Override
    public void authenticationMethodsView_closeButtonTapped(AuthenticationMethodsView sender) {

        if (listener != null && listener.get() != null) {
            listener.get().addRecipientView_dismissOfAuthenticationMethodViewRequested(sender, this);
        }
    }

    @Override
    public void authenticationMethodsView_emailButtonTapped(AuthenticationMethodsView sender) {

        // The email choice takes the subview's current validation object, refreshes the label
        // (which enables confirm if the type text changed) and asks the host to dismiss the
        // subview.
        recipientValidation = sender.getCurrentValidation();

        updateAuthenticationCell();

        if (listener != null && listener.get() != null) {
            listener.get().addRecipientView_dismissOfAuthenticationMethodViewRequested(sender, this);
        }
    }

    @Override
    public void authenticationMethodsView_questionAndAnswerButtonTapped(AuthenticationMethodsView sender) {

        // Question-and-answer and SMS need further input, so the host only navigates here; the
        // result comes back through the shouldDismiss methods below.
        if (listener != null && listener.get() != null) {
            listener.get().addRecipientView_navigationToQuestionAndAnswerAuthMethodRequested(sender, this);
        }
    }

    @Override
    public void authenticationMethodsView_smsButtonTapped(AuthenticationMethodsView sender) {

        if (listener != null && listener.get() != null) {
            listener.get().addRecipientView_navigationToSmsAuthMethodRequested(sender, this);
        }
    }

    @Override
    public void authenticationMethodsView_shouldDismissQuestionAnswerView(AuthenticationMethodsView sender,
                                                                          AuthenticationQAView qAView,
                                                                          @Nullable RecipientValidation recipientValidation) {
        // A null validation keeps the current one; the label is refreshed either way. The SMS
        // variant below works the same way.
        if (recipientValidation != null) {
            this.recipientValidation = recipientValidation;
        }

        // Confirm is enabled only if the displayed type text changes.
        updateAuthenticationCell();

        if (listener != null && listener.get() != null) {
            listener.get().addRecipientView_dismissOfQuestionAnswerViewRequested(this, sender, qAView);
        }
    }

    @Override
    public void authenticationMethodsView_shouldDismissSMSView(AuthenticationMethodsView sender,
                                                               AuthenticationSMSView smsView,
                                                               @Nullable RecipientValidation recipientValidation) {
        if (recipientValidation != null) {
            this.recipientValidation = recipientValidation;
        }

        updateAuthenticationCell();

        if (listener != null && listener.get() != null) {
            listener.get().addRecipientView_dismissOfSMSViewRequested(this, sender, smsView);
        }
    }
    //endregion

    //region PersonalMessageViewListener members
    @Override
    public void personalMessage_didTapCloseButton(PersonalMessageView sender) {

        if (listener != null && listener.get() != null) {
            listener.get().addRecipientView_dismissOfPersonalMessageViewRequested(this, sender);
        }
    }

    @Override
    public void personalMessage_didTapConfirmButton(PersonalMessageView sender, @Nullable String personalMessage) {

        // A null message clears it, which hides the check mark.
        this.personalMessage = personalMessage;

        updatePersonalMessageCell();

        // Confirming the message view counts as a change even when the text is unchanged.
        enableConfirmButton(true);

        if (listener != null && listener.get() != null) {
            listener.get().addRecipientView_dismissOfPersonalMessageViewRequested(this, sender);
        }
    }
    //endregion

    //region ContactsViewListener members
    @Override
    public void contactsView_didPickContact(ContactsView sender,
                                            @Nullable String firstName, @Nullable String lastName, @Nullable String email,
                                            @Nullable String title, @Nullable String company) {

        // This forces an individual signer with the full layout and, when editing an existing
        // role, resets its authentication to email and clears its personal message.
        updateRecipientInfoOnUI(firstName, lastName, email, title, company);

        if (listener != null && listener.get() != null) {
            listener.get().addRecipientView_dismissOfContactsViewRequested(this, sender);
        }
    }

    @Override
    public void contactsView_didTapCloseButton(ContactsView sender) {

        if (listener != null && listener.get() != null) {
            listener.get().addRecipientView_dismissOfContactsViewRequested(this, sender);
        }
    }

    @Override
    public void contactsView_didRequestPermissionToReadContacts(ContactsView sender) {

        if (listener != null && listener.get() != null) {
            listener.get().addRecipientView_didRequestPermissionToReadContacts(this, sender);
        }
    }
    //endregion

    //region GroupSelectionViewListener members
    @Override
    public void didPressedCloseButton(GroupSelectionView sender) {

        if (listener != null && listener.get() != null) {
            listener.get().addRecipientView_didDismissGroupsSelection(this, sender);
        }
    }

    @Override
    public void didSelectGroup(String groupId, GroupSelectionView sender) {

        // The group returned for the id is used without a null check.
        Group group = Group.getGroupForId(groupId);

        // Switches to the group layout, fills the fields from the group and records its id before
        // the host dismisses the selection.
        updateUIForAddedGroup(group.getName(), group.getEmail(), group.getId());

        if (listener != null && listener.get() != null) {
            listener.get().addRecipientView_didDismissGroupsSelection(this, sender);
        }
    }
    //endregion

    @Keep
    public interface AddRecipientViewListener {

        /**
         * Implemented by the host that presents this view and its subviews. Calls reach it only
         * while the weak reference in setListener still resolves.
         */
        void addRecipientView_didTapCloseButton (AddRecipientView sender);

        /**
         * Called only after the role is saved and every detail and authentication setter returned
         * true.
         */
        void addRecipientView_didTapConfirmButton(AddRecipientView sender);

        // Adding Signer //
        void addRecipientView_didTapAddMyselfButton (AddRecipientView sender);

        void addRecipientView_didTapAddressBookButton (AddRecipientView sender);

        void addRecipientView_didTapAddGroupButton (AddRecipientView sender);

        /**
         * The validation passed here is the same object this view keeps and edits.
         */
        void addRecipientView_didTapAuthenticationCell (AddRecipientView sender, RecipientValidation recipientValidation);

        /**
         * Receives the current message, which may be null.
         */
        void addRecipientView_didTapPersonalMessageCell(AddRecipientView sender, @Nullable String personalMessage);

        // Address Book //
        void addRecipientView_didRequestPermissionToReadContacts(AddRecipientView sender, ContactsView addressBookView);

        // Groups Selection //
        void addRecipientView_didDismissGroupsSelection(AddRecipientView sender, GroupSelectionView groupSelection);

        // Personal Message //
        void addRecipientView_dismissOfPersonalMessageViewRequested(AddRecipientView sender, PersonalMessageView personalMessageView);

        // Contacts //
        void addRecipientView_dismissOfContactsViewRequested(AddRecipientView sender, ContactsView contactsView);

        // AuthenticationMethodView //
        void addRecipientView_dismissOfAuthenticationMethodViewRequested(AuthenticationMethodsView sender, AddRecipientView addRecipientView);

        /**
         * Asks the host to show the question-and-answer screen; the outcome returns through
         * authenticationMethodsView_shouldDismissQuestionAnswerView. The SMS method below does the
         * same for the SMS screen.
         */
        void addRecipientView_navigationToQuestionAndAnswerAuthMethodRequested(AuthenticationMethodsView sender, AddRecipientView addRecipientView);

        void addRecipientView_navigationToSmsAuthMethodRequested(AuthenticationMethodsView sender, AddRecipientView addRecipientView);

        // AuthenticationQAView //
        void addRecipientView_dismissOfQuestionAnswerViewRequested(AddRecipientView sender, AuthenticationMethodsView authView, AuthenticationQAView qaView);

        // AuthenticationSMSView //
        void addRecipientView_dismissOfSMSViewRequested(AddRecipientView sender, AuthenticationMethodsView authView, AuthenticationSMSView smsView);

        // Role deletion error
        void addRecipientView_roleDeletionDidFailed();
    }
}
