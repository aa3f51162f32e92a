/*
 * Builds an account form as a FrameLayout that inflates its own layout, fills the edit fields from
 * the SDK's cached user, and sends the edited values back as a new User with an Address. Each
 * constructor runs the same setup: find the views, attach the shared text watcher and click
 * handlers, apply fonts, then set editing to match connectivity. While the view is attached, a
 * local broadcast receiver re-enables or disables the fields as connectivity changes, and every
 * attach also refills the form and asks the SDK to reload the user. The flags newChanges and
 * enableReportOfChanges are shared between the watcher, loadData and confirmAction, so that only
 * user edits count as unsaved changes. Results go to a weakly held listener, which is skipped when
 * none is set.
 */
package com.renbedex.app.user_interface.account;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.BlockingMessageView;
import com.renbedex.app.R;
import com.renbedex.app.models.Country;
import com.renbedex.app.user_interface.country_picker.CountryPickerCallbacks;
import com.renbedex.app.user_interface.country_picker.CountryPickerDialog;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.UserInfoListener;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.datamodel.Address;
import com.renbedex.sdk.datamodel.User;
import com.renbedex.sdk.ui.custom_views_and_fragments.banner_notification.BannerNotification;
import com.renbedex.sdk.utility.CustomTypefaceSpan;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * Edit form for the signed-in user's personal info and address. It reloads user data when
 * attached, tracks unsaved edits, validates and sends updates through RenbeDex, and turns editing
 * off while the network is unreachable.
 */
public class AccountView_PersonalInfo extends FrameLayout implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Passed as the duration argument to every shake animation that marks a field as failing
     * validation.
     */
    private long ANIMATION_DURATION = 250;
    /**
     * A weak reference does not keep the listener reachable; every call site checks both the
     * reference and its referent, so events are dropped when no listener is present.
     */
    private WeakReference<AccountView_PersonalInfoListener> listener;
    private EditText firstNameEditText, lastNameEditText, companyEditText, cityEditText, stateEditText, zipEditText, phoneNumEditText, address1EditText, address2EditText,countryEditText, titleEditText;
    private LinearLayout firstNameBlock, lastNameBlock, phoneNumBlock, contentView;
    private TextView profileTextView, logoutTextView, emailTextView, addressTextView;
    private View firstNameErrorView, lastNameErrorView, phoneNumErrorView;
    /**
     * Set by any reported text edit and cleared only when confirmAction accepts the fields;
     * callers read it through hasChanges.
     */
    private boolean newChanges;
    private BlockingMessageView blockingMessageView;
    /**
     * Read by the text watcher; loadData turns it off while it writes the fields in code so that
     * filling the form is not reported as a user edit.
     */
    private boolean enableReportOfChanges = true;


    /**
     * Every constructor calls initialize after its super constructor, so the child layout is built
     * both when the view is created in code and when it is inflated from XML.
     */
    public AccountView_PersonalInfo(Context context) {
        super(context);
        initialize(context);
    }

    public AccountView_PersonalInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AccountView_PersonalInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, which is why this one
     * carries the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AccountView_PersonalInfo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Replaces any earlier listener; passing null gives a reference whose get() returns null,
     * which the call sites treat the same as having no listener.
     */
    public void setListener(AccountView_PersonalInfoListener l) {
        listener = new WeakReference<>(l);
    }

    /**
     * True after a user edit made since the last accepted confirmAction; loadData alone neither
     * sets nor clears it.
     */
    public boolean hasChanges() {
        return newChanges;
    }

    // --------------------------------------
    // Init
    // --------------------------------------
    private void initialize(Context context) {
        // In the layout editor preview nothing is inflated or looked up, so every view field stays
        // null there.
        if(isInEditMode()) return;
        // Order matters: setupListeners and setupUI both dereference the views that this step
        // finds.
        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context){
        // With this view as the root, inflate attaches the layout's content as children of this
        // FrameLayout and returns this view, so the lookups below search those new children.
        View thisView = inflate(context, R.layout.view_account_personal_info, this);

        blockingMessageView = (BlockingMessageView) thisView.findViewById(R.id.view_account_personal_info_blockingMessageView);
        firstNameBlock = (LinearLayout) thisView.findViewById(R.id.view_account_personal_info_fn_Block);
        lastNameBlock = (LinearLayout) thisView.findViewById(R.id.view_account_personal_info_ln_Block);
        phoneNumBlock = (LinearLayout) thisView.findViewById(R.id.view_account_personal_info_phoneNum_Block);
        contentView = (LinearLayout) thisView.findViewById(R.id.view_account_personal_info_contentView);
        profileTextView = (TextView) thisView.findViewById(R.id.view_account_personal_info_profileTextview);
        logoutTextView = (TextView) thisView.findViewById(R.id.view_account_personal_info_logoutTextview);
        emailTextView = (TextView) thisView.findViewById(R.id.view_account_personal_info_email_Textview);
        addressTextView = (TextView) thisView.findViewById(R.id.view_account_personal_info_address_Textview);
        firstNameErrorView = thisView.findViewById(R.id.view_account_personal_info_error_fn);
        lastNameErrorView = thisView.findViewById(R.id.view_account_personal_info_error_ln);
        phoneNumErrorView = thisView.findViewById(R.id.view_account_personal_info_error_phNum);
        firstNameErrorView = thisView.findViewById(R.id.view_account_personal_info_error_fn);
        firstNameEditText = (EditText) thisView.findViewById(R.id.view_account_personal_info_fn_editText);
        lastNameEditText = (EditText) thisView.findViewById(R.id.view_account_personal_info_ln_editText);
        phoneNumEditText = (EditText) thisView.findViewById(R.id.view_account_personal_info_phNum_editText);
        titleEditText = (EditText) thisView.findViewById(R.id.view_account_personal_info_title_editText);
        companyEditText = (EditText) thisView.findViewById(R.id.view_account_personal_info_company_editText);
        countryEditText = (EditText) thisView.findViewById(R.id.view_account_personal_info_country_editText);
        cityEditText = (EditText) thisView.findViewById(R.id.view_account_personal_info_city_editText);
        stateEditText = (EditText) thisView.findViewById(R.id.view_account_personal_info_state_editText);
        zipEditText = (EditText) thisView.findViewById(R.id.view_account_personal_info_zip_editText);
        address1EditText = (EditText) thisView.findViewById(R.id.view_account_personal_info_address1_editText);
        address2EditText = (EditText) thisView.findViewById(R.id.view_account_personal_info_address2_editText);
    }

    private void setupListeners(){
        // One shared watcher serves all eleven edit fields, so an edit in any of them marks the
        // form as changed; the email is a plain TextView and is not watched.
        firstNameEditText.addTextChangedListener(textChangedListener);
        lastNameEditText.addTextChangedListener(textChangedListener);
        phoneNumEditText.addTextChangedListener(textChangedListener);
        titleEditText.addTextChangedListener(textChangedListener);
        companyEditText.addTextChangedListener(textChangedListener);
        countryEditText.addTextChangedListener(textChangedListener);
        cityEditText.addTextChangedListener(textChangedListener);
        zipEditText.addTextChangedListener(textChangedListener);
        stateEditText.addTextChangedListener(textChangedListener);
        address1EditText.addTextChangedListener(textChangedListener);
        address2EditText.addTextChangedListener(textChangedListener);

        // The country field opens the picker when clicked; clicks on the profile text or the
        // content background reach the default branch of onClick and only hide the keyboard.
        logoutTextView.setOnClickListener(this);
        countryEditText.setOnClickListener(this);
        profileTextView.setOnClickListener(this);
        contentView.setOnClickListener(this);
    }

    private void setupUI(){
        // Fonts are applied only when the resource loads; otherwise the fonts from the layout
        // remain.
        Typeface simpleFont = Util.getFontFromResources(R.raw.roboto_regular);
        if(simpleFont != null){
            profileTextView.setTypeface(simpleFont);
            logoutTextView.setTypeface(simpleFont);
            emailTextView.setTypeface(simpleFont);
            firstNameEditText.setTypeface(simpleFont);
            lastNameEditText.setTypeface(simpleFont);
            phoneNumEditText.setTypeface(simpleFont);
            titleEditText.setTypeface(simpleFont);
            companyEditText.setTypeface(simpleFont);
            addressTextView.setTypeface(simpleFont);
            countryEditText.setTypeface(simpleFont);
            stateEditText.setTypeface(simpleFont);
            cityEditText.setTypeface(simpleFont);
            zipEditText.setTypeface(simpleFont);
            address1EditText.setTypeface(simpleFont);
            address2EditText.setTypeface(simpleFont);
        }

        // INVISIBLE rather than GONE keeps each error marker's space reserved, so showing a marker
        // later does not shift the fields below it.
        firstNameErrorView.setVisibility(INVISIBLE);
        lastNameErrorView.setVisibility(INVISIBLE);
        phoneNumErrorView.setVisibility(INVISIBLE);

        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        // This three-character suffix is appended to the logout label and later drawn in the icon
        // font.
        String isIconChar = "  Y";
        String text = logoutTextView.getText().toString() + isIconChar;

        if(iconFont != null && simpleFont != null){
            // i is where the suffix starts; for example a 6-character label gives a 9-character
            // text and i = 6, so characters 0 to 6 get the regular font and 6 to 9 get the icon
            // font at 80% size.
            int i = Math.max(0, text.length() - isIconChar.length());
            Spannable span = new SpannableString(text);
            span.setSpan(new CustomTypefaceSpan("", simpleFont), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new CustomTypefaceSpan("", iconFont), i, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new RelativeSizeSpan(0.8f), i, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            logoutTextView.setText(span);
        }else {
            // When either font is missing, the label is reset from a string resource without the
            // suffix, replacing the text the layout set.
            logoutTextView.setText(getContext().getResources().getString(R.string.logout_account));
        }

        // Only the starting state is set here; later connectivity changes arrive through
        // networkChangedListener, and only while the view is attached.
        enableEditing(Reachability.getSharedInstance().isConnected());
    }

    // -------------------------------------
    // Data functions
    // -------------------------------------
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered on detach, so the receiver is active only while
        // the view is in a window; it listens on an in-process broadcast action.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(networkChangedListener, new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));
        // Filling from the cache first keeps the form from showing empty while the reload runs;
        // both callbacks then call loadData again, because loadData reads the cache whatever the
        // download result was.
        loadData();
        RenbeDex.getInstance().reloadUserData(new UserInfoListener() {
            @Override
            public void userInfoDownloaded(User user) {
                loadData();
            }

            @Override
            public void userInfoDownloadingFailed(com.renbedex.sdk.utility.Error error) {
                loadData();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(networkChangedListener);
    }

    /**
     * Overwrites every field, including any unsaved edits, with the cached user's values; when
     * there is no cached user the fields are left unchanged.
     */
    private void loadData(){
        enableReportOfChanges = false;

        User user = RenbeDex.getInstance().getCachedUserInfo();
        if(user != null) {
            firstNameEditText.setText(user.getFirstName());
            lastNameEditText.setText(user.getLastName());
            emailTextView.setText(user.getEmail());
            phoneNumEditText.setText(user.getPhoneNumber());
            titleEditText.setText(user.getTitle());
            companyEditText.setText(user.getCompany());
            cityEditText.setText(user.getAddress().getCity());
            stateEditText.setText(user.getAddress().getState());
            zipEditText.setText(user.getAddress().getZipcode());
            address1EditText.setText(user.getAddress().getAddress1());
            address2EditText.setText(user.getAddress().getAddress2());

            // The cache holds the country as an ISO code, but the field shows a country name;
            // getUpdatedData turns the name back into a code, so the field has to hold a name that
            // the converter accepts.
            String countryName = Util.getCountryNameFromISO(user.getAddress().getCountry());
            countryEditText.setText(countryName);
        }

        enableReportOfChanges = true;
    }

    /**
     * Builds a new User holding only the values the form can edit; the email shown on screen is
     * not copied into it.
     */
    private User getUpdatedData(){
        User updatedData = new User();
        updatedData.setFirstName(firstNameEditText.getText().toString());
        updatedData.setLastName(lastNameEditText.getText().toString());
        updatedData.setPhoneNumber(phoneNumEditText.getText().toString());
        updatedData.setCompany(companyEditText.getText().toString());
        updatedData.setTitle(titleEditText.getText().toString());

        Address address = new Address();
        address.setCountry(Util.getISOFromCountryName(countryEditText.getText().toString()));
        address.setCity(cityEditText.getText().toString());
        address.setState(stateEditText.getText().toString());
        address.setZipcode(zipEditText.getText().toString());
        address.setAddress1(address1EditText.getText().toString());
        address.setAddress2(address2EditText.getText().toString());

        updatedData.setAddress(address);

        return updatedData;
    }

    /**
     * Short-circuits at the first failing check; confirmAction runs each animate method separately
     * so every failing field is still marked.
     */
    public boolean validateAllFields(){
        return validateFirstName() && validateLastName() && validatePhoneNumber();
    }

    public boolean validateFirstName(){
        // Only the length is checked, so a name made of a single space passes.
        return firstNameEditText.getText() != null && firstNameEditText.getText().length() > 0;
    }

    public boolean validateLastName(){
        return lastNameEditText.getText() != null && lastNameEditText.getText().length() > 0;
    }

    public boolean validatePhoneNumber(){
        // The phone number is optional: an empty field passes, and any other text is judged by
        // Util.validateCellphone.
        if((phoneNumEditText.getText() == null || phoneNumEditText.getText().toString().isEmpty())) return true;
        return Util.validateCellphone(phoneNumEditText.getText().toString());
    }

    /**
     * A valid name hides the marker at once; an invalid one shakes its block by 15 dp converted to
     * pixels, and the marker is shown in the runnable passed to shakeView.
     */
    private void animateFirstNameValidation(){
        if(validateFirstName()){
            firstNameErrorView.setVisibility(INVISIBLE);
        }else{
            ViewUtil.shakeView(firstNameBlock, Util.convertDpToPixel(15), ANIMATION_DURATION, new Runnable() {
                @Override
                public void run() {
                    firstNameErrorView.setVisibility(VISIBLE);
                }
            });
        }
    }

    /**
     * Same pattern as animateFirstNameValidation, applied to the last-name block and marker.
     */
    private void animateLastNameValidation(){
        if(validateLastName()){
            lastNameErrorView.setVisibility(INVISIBLE);
        }else{
            ViewUtil.shakeView(lastNameBlock, Util.convertDpToPixel(15), ANIMATION_DURATION, new Runnable() {
                @Override
                public void run() {
                    lastNameErrorView.setVisibility(VISIBLE);
                }
            });
        }
    }

    /**
     * Same pattern as animateFirstNameValidation, but an empty phone field counts as valid and so
     * only hides the marker.
     */
    private void animatePhoneNumberValidation(){
        if(validatePhoneNumber()){
            phoneNumErrorView.setVisibility(INVISIBLE);
        }else{
            ViewUtil.shakeView(phoneNumBlock, Util.convertDpToPixel(15), ANIMATION_DURATION, new Runnable() {
                @Override
                public void run() {
                    phoneNumErrorView.setVisibility(VISIBLE);
                }
            });
        }
    }

    // -------------------------------------
    // country picker dialog
    // -------------------------------------
    public void showCountryPicker() {
        // The selected country's code is turned back into a display name, so the field keeps the
        // same format that loadData writes; setting the text fires the watcher and marks the form
        // changed.
        CountryPickerCallbacks countryPickerCallbacks = new CountryPickerCallbacks() {
            @Override
            public void onCountrySelected(Country country, int drawable) {
                countryEditText.setText(Util.getCountryNameFromISO(country.getCountryCode()));
            }
        };

        CountryPickerDialog picker = new CountryPickerDialog(getContext(), countryPickerCallbacks);
        picker.show();
        // Sized after show(), to this view's current width and height in pixels.
        picker.getWindow().setLayout(getWidth(), getHeight());
    }

    // -------------------------------------
    // Action Methods
    // -------------------------------------
    public void logoutAction(){
        // Only notifies the listener; no sign-out happens in this view.
        if(listener != null && listener.get() != null){
            listener.get().accountPersonalInfo_didLogout(this);
        }
    }

    /**
     * Hides the keyboard and runs all three animations so that every failing field is marked, then
     * sends the update only if all fields pass. The return value is the validation result, not the
     * outcome of the update, which reaches the listener later.
     */
    public boolean confirmAction(){
        Util.hideSoftKeyboard(this);
        animateFirstNameValidation();
        animateLastNameValidation();
        animatePhoneNumberValidation();

        if(validateAllFields()){
            // Cleared before the server replies, so it stays false even when the update then
            // fails; in both outcomes the fields are then refilled from the cache.
            newChanges = false;
            blockingMessageView.show(getContext().getResources().getString(R.string.msg_updating), true, null);
            User updatedUserData = getUpdatedData();
            RenbeDex.getInstance().updateCurrentUserInfo(updatedUserData, new RenbeDex.UpdateUserInfoListener() {
                @Override
                public void userInfoUpdateSucceeded() {
                    // Refilling runs with reporting turned off, so no change is flagged; a banner
                    // is built only when a listener is present to receive it.
                    loadData();
                    blockingMessageView.hide(true, null);
                    if(listener != null && listener.get() != null){
                        BannerNotification notification = new BannerNotification(getContext().getResources().getString(R.string.personalInfoUpdateSucceeded),"C", BannerNotification.DISPLAY_DURATION_SHORT, BannerNotification.Type.CONFIRMATION, null);
                        listener.get().accountPersonalInfo_updateSucceeded(AccountView_PersonalInfo.this, notification);
                    }
                }

                @Override
                public void userInfoUpdateFailed(com.renbedex.sdk.utility.Error error) {
                    // On failure the form shows the cached values again, which discards the edits
                    // that were just sent.
                    loadData();
                    blockingMessageView.hide(true, null);
                    if(listener != null && listener.get() != null){
                        BannerNotification notification = new BannerNotification(getContext().getResources().getString(R.string.generalErrorAccount),"a", BannerNotification.DISPLAY_DURATION_SHORT, BannerNotification.Type.WARNING, null);
                        listener.get().accountPersonalInfo_updateDidFail(AccountView_PersonalInfo.this, notification);
                    }
                }
            });
        }

        return validateAllFields();
    }

    /**
     * Only the edit fields are toggled, so logout and the profile text stay clickable; a disabled
     * country field also gets no clicks, so the picker cannot open while offline.
     */
    private void enableEditing(boolean enable){
        firstNameEditText.setEnabled(enable);
        lastNameEditText.setEnabled(enable);
        phoneNumEditText.setEnabled(enable);
        titleEditText.setEnabled(enable);
        companyEditText.setEnabled(enable);
        countryEditText.setEnabled(enable);
        cityEditText.setEnabled(enable);
        stateEditText.setEnabled(enable);
        zipEditText.setEnabled(enable);
        address1EditText.setEnabled(enable);
        address2EditText.setEnabled(enable);
    }

    // -------------------------------------
    // TextWatcher
    // -------------------------------------
    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // setText calls made by loadData also reach this method; the flag filters those out,
            // while each user keystroke notifies the listener again.
            if(enableReportOfChanges){
                newChanges = true;
                if (listener != null && listener.get() != null) {
                    listener.get().accountPersonalInfo_personalInfoDidChange(AccountView_PersonalInfo.this);
                }
            }
        }
    };

    private BroadcastReceiver networkChangedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored; connectivity is read again from Reachability.
            boolean isConnected = Reachability.getSharedInstance().isConnected();
            enableEditing(isConnected);
        }
    };

    // -------------------------------------
    // Listeners
    // -------------------------------------
    @Override
    public void onClick(View view) {
        // The default branch covers the profile text view and the content background, which only
        // hide the keyboard.
        switch (view.getId()){
            case R.id.view_account_personal_info_country_editText:
                showCountryPicker();
                break;
            case R.id.view_account_personal_info_logoutTextview:
                logoutAction();
                // The analytics event is logged even when no listener is set to act on the logout.
                AnalyticsTracker.logEvent(AnalyticsTracker.Event.ACCOUNT_LOGOUT_BUTTON);
                break;
            default:
                Util.hideSoftKeyboard(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning false lets the editor's default handling of the action go on in every case.
        if(actionId == EditorInfo.IME_ACTION_NEXT){

        }else if(actionId == EditorInfo.IME_ACTION_DONE){
            Util.hideSoftKeyboard(this);
        }
        return false;
    }

    // -------------------------------------
    // Interface
    // -------------------------------------
    interface AccountView_PersonalInfoListener {
        /**
         * Callbacks to the hosting screen; the interface is package-private, so only classes in
         * this package can implement it.
         */
        void accountPersonalInfo_personalInfoDidChange(AccountView_PersonalInfo infoView);
        void accountPersonalInfo_didLogout(AccountView_PersonalInfo infoView);
        void accountPersonalInfo_updateSucceeded(AccountView_PersonalInfo infoView, @Nullable BannerNotification notificationToBePushed);
        void accountPersonalInfo_updateDidFail(AccountView_PersonalInfo infoView, @Nullable BannerNotification notificationToBePushed);
    }
}
