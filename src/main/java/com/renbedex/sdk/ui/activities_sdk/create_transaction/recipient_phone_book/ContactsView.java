package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_phone_book;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.custom_widgets.AnimatedExpandableListView;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * View used for displaying contacts from a phone to a user
 * It can display them grouped and with options for decreasing scrolling options for users
 * that have a lots of contacts.
 * In order to receive notifications about user input implement ContactsView.ContactsViewListener inside your activity
 * or fragment and set it as listener to contacts view.
 *
 */
@Keep
public class ContactsView extends LinearLayout
        implements View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener
{
    /**
     * Listener used for receiving callbacks when user makes input in contacts view
     */
    @Keep
    public interface ContactsViewListener
    {
        /**
         * Callback received when contact is picked by user
         * Either in complex cell when it contains multiple emails or in a child cell where each contains email address
         *
         * @param contactsView - Contacts view that fired the callback
         * @param firstName - String containing first name or null if missing
         * @param lastName - String containing last name or null if missing
         * @param email - String containing email of the contact or null if missing
         * @param title - String containing title or null if missing
         * @param company - String containing company or null if missing
         */
        void contactsView_didPickContact(ContactsView contactsView,
                                                @Nullable String firstName,
                                                @Nullable String lastName,
                                                @Nullable String email,
                                                @Nullable String title,
                                                @Nullable String company);

        /**
         * Callback received when user tap's on close button
         *
         * @param contactsView - Contacts view that fired the callback
         */
        void contactsView_didTapCloseButton(ContactsView contactsView);

        /**
         * Callback received user taps on request permission button.
         * After closing permission dialog call ContactsView.readContacts from the listener to reload contacts view
         * with new contacts.
         *
         * @param contactsView - Contacts view that fired the callback
         */
        void contactsView_didRequestPermissionToReadContacts(ContactsView contactsView);
    }

    // Animation duration used when fading the phone book in or out
    private final long ANIMATION_DURATION = 300;

    // Tag for shortcut buttons, used in parsing touch events
    private final String shortcutButtonTag = "ShortcutButtonTag";

    // Close button for closing the contacts view
    private Button closeButton;

    // Permission button used for requesting permission to read user contacts
    private Button permissionButton;

    // Title of the view
    private TextView titleTextView;

    // Label showing person icon
    private TextView contactsIcon;

    // Messages showing when user doesn't have contacts or missing permission
    private TextView messageTextView;

    // Navigation bar with shurcuts to sections
    private LinearLayout navigationBar;

    // Expandable list view used for showing complex cells when there are multiple emails
    private AnimatedExpandableListView expandableListView;

    // Listener used for communicating with user
    private WeakReference<ContactsViewListener> listener;

    // Adapter for contacts view
    private ContactsAdapter adapter;

    // List of contacts read from user phone
    private ArrayList<ContactModel> contacts = new ArrayList<>();

    // Shortcut key to scroll position in expandable list view. Used for scrolling
    private Map<String, Integer> shortcutKeys = new TreeMap<>();

    public ContactsView(Context context)
    {
        super(context);
        initialize(context);
    }

    public ContactsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public ContactsView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * The four-argument LinearLayout constructor exists only from Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ContactsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Method used for setting the listener
     *
     * @param listener - ContactsViewListener used for getting callbacks about user input
     */
    public void setListener(ContactsViewListener listener)
    {
        // Only a weak reference is held, so the caller must keep its own strong reference to the
        // listener. Once it is collected, every callback below is silently skipped.
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Method for initializing view, gets references, sets listeners, setups UI and reads contacts
     */
    private void initialize(Context context)
    {
        // In the layout editor nothing is inflated and every field stays null, so no other method
        // may run in edit mode.
        if(isInEditMode())
        {
            return;
        }

        // References must be resolved before listeners and UI setup touch the views. setupUI hides
        // the list before readContacts may reveal it.
        getReferences(context);
        setupListeners();
        setupUI();

        readContacts();
    }

    /**
     * Method used for getting references to components inside xml
     *
     * @param context - Context used for inflating view
     */
    private void getReferences(Context context)
    {
        // Passing this as root attaches the layout to this view, so the returned view is this view
        // itself.
        View view = inflate(context, R.layout.view_contacts, this);

        closeButton = (Button) view.findViewById(R.id.contactsView_closeButton);
        permissionButton = (Button) view.findViewById(R.id.contactsView_permissionButton);
        titleTextView = (TextView) view.findViewById(R.id.contactsView_titleTextView);
        contactsIcon = (TextView) view.findViewById(R.id.contactsView_contactsIcon);
        messageTextView = (TextView) view.findViewById(R.id.contactsView_contactsMessage);
        navigationBar = (LinearLayout) view.findViewById(R.id.contactsView_navigationBar);
        expandableListView = (AnimatedExpandableListView) view.findViewById(R.id.contactsView_animatedExpandableListView);
    }

    /**
     * Method used for setting listeners to view components
     */
    private void setupListeners()
    {
        closeButton.setOnClickListener(this);
        permissionButton.setOnClickListener(this);
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnChildClickListener(this);
    }

    /**
     * Method for setting up UI components fonts and initial state.
     */
    private void setupUI()
    {
        // Fonts used for label
        Typeface iosEslFont = Util.getFontFromResources(R.raw.ios_esl_font);

        // When a font cannot be loaded, the views keep their default typeface.
        if(iosEslFont != null)
        {
            closeButton.setTypeface(iosEslFont);
            contactsIcon.setTypeface(iosEslFont);
        }

        Typeface robotoRegularFont = Util.getFontFromResources(R.raw.roboto_regular);

        if(robotoRegularFont != null)
        {
            titleTextView.setTypeface(robotoRegularFont);
            messageTextView.setTypeface(robotoRegularFont);
        }

        //Setup initial state to be equa als built out phone book
        buildOutPhoneBook(false, null);

        //Permission button is initiaily hidden, it will show only when then user didn't yet granted permission
        permissionButton.setVisibility(View.GONE);
    }

    /**
     * Method for setting up adapter
     */
    private void setupAdapter()
    {
        adapter = new ContactsAdapter(getContext(), contacts);
        expandableListView.setAdapter(adapter);
    }

    /**
     * Method for checking if user is already granted permission to red contacts
     *
     * @return true id user is already granted permission, false otherwise
     */
    private boolean hasPermissionToAccessContacts()
    {
        // Below Android M, permissions are granted at install, so the runtime check applies only
        // from M on.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || getContext().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Method for reading contacts from user contacts book.
     * This is main method that should be called when creating this view or after user has clicked
     * request permission button and you receive callback that it's 200% sure that user has granted the permission
     */
    public void readContacts()
    {
        //If user didn't yet granted permission to read contacts display message about it and initialize
        if(hasPermissionToAccessContacts() == false)
        {
            // The list and navigation bar stay hidden from setupUI. Call readContacts again after
            // the grant to fill them.
            messageTextView.setText(getContext().getResources().getString(R.string.contactPermissionText));

            permissionButton.setVisibility(VISIBLE);
            return;
        }
        //Permission is granted, reading contacts and update the UI
        else
        {
            //Default loading text
            messageTextView.setText(getContext().getResources().getString(R.string.loading));

            // Cleared so that a repeated call after a permission grant does not duplicate
            // contacts.
            contacts.clear();

            // Getting references for reading data
            ContentResolver contentResolver = getContext().getContentResolver();
            Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

            // With no contacts the loop is skipped, but the cursor is still closed below and the
            // empty message is shown.
            if(cursor.getCount() > 0)
            {
                // Going through each contact and retrieving it's data
                while (cursor.moveToNext())
                {
                    // User id needed to query data from user
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                    //Thumbnail URI of the contact photo, if any
                    String thumbUrl = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

                    //Retrieve list of emails associated with the user card
                    ArrayList<String> emails = new ArrayList<>();

                    // Cursor used for retritving specific information passed in the query
                    Cursor dataCursor;

                    //DATA to be extracted for Contact from Android
                    String title = null;

                    //Name of the recipient
                    String recipientFirstName = "";
                    // Both names start empty but become null when the name row lacks them, so the
                    // listener may receive null names.
                    String recipientLastName = "";

                    //-----------------------------------------------------------------
                    // Performing query to get names of contact (first, last and prefix)
                    //-----------------------------------------------------------------
                    // Predicate to filter query data we want to retrieve
                    // Looks like 'id = ?' and the '?' is the value passed in the array
                    String where = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?";
                    //mimetype of what that is we want to get from Andoid
                    String[] nicknameParam = new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, id};

                    //Perform a query to get information about recipient
                    dataCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, where, nicknameParam, ContactsContract.Data.DATA2);

                    //Read the names from cursor in data attributes
                    while (dataCursor.moveToNext())
                    {
                        // For StructuredName rows, DATA2 is the given name, DATA3 the family name
                        // and DATA4 the prefix. When a contact has several name rows, the last one
                        // in given-name order wins.
                        recipientFirstName = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.DATA2));
                        recipientLastName = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.DATA3));
                        title = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.DATA4));
                    }

                    //No need for this cursor longer
                    dataCursor.close();

                    //-----------------------------------------------------------------
                    // Performing query for getting all emails associated with the user
                    //-----------------------------------------------------------------
                    dataCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { id }, null);

                    //Traverse through all emails
                    while (dataCursor.moveToNext())
                    {
                        // Every address is kept in query order, including duplicates. A contact
                        // with two rows for one address shows two children.
                        String email = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                        //Add email to the list
                        emails.add(email);
                    }

                    //No need for this cursor longer
                    dataCursor.close();

                    //-----------------------------------------------------------------
                    // Performing query to get information about company and job title
                    //-----------------------------------------------------------------
                    String company = null;

                    //Perform the query for selection
                    String[] organizationWhereParams = new String[]{id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
                    // Here CONTACT_ID comes first, so the argument array above lists id before the
                    // mimetype, the reverse of the name query.
                    String organizationWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";

                    //Perform a query to get information about recipient
                    dataCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, organizationWhere, organizationWhereParams, null);

                    //Check for the title in the attributes
                    if(dataCursor.moveToFirst())
                    {
                        // Only the first organization row is read.
                        company = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));

                        //Job title is used when present, otherwise the name prefix is kept
                        String organizationTitle = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));

                        // A null job title leaves the name prefix from the name query as the
                        // title.
                        if(organizationTitle != null)
                        {
                            title = organizationTitle;
                        }
                    }

                    //No need for this cursor anymore
                    dataCursor.close();

                    // Contacts without a photo get a null Uri.
                    Uri photoUri = thumbUrl == null ? null : Uri.parse(thumbUrl);

                    ContactModel contactModel = new ContactModel(recipientFirstName,
                                                                 recipientLastName,
                                                                 title,
                                                                 company,
                                                                 emails,
                                                                 photoUri);

                    //Add model
                    contacts.add(contactModel);
                }
            }

            //No need for this cursor anymore
            cursor.close();

            //Sort contacts
            if(contacts.size() > 1)
            {
                // The shortcut pass below records where each run of equal section strings starts.
                // It relies on this sort putting contacts of one section next to each other.
                Collections.sort(contacts);
            }

            //Build out shortcut keys, we are using key => position to support multiple character shortcuts
            shortcutKeys.clear();

            // The sentinel must never equal a real section string, so that the first contact
            // always starts a section.
            String previousShotcutKey = "||||";
            // Starts at -1 because it is incremented at the top of the loop, making the first
            // contact index 0.
            int i = -1;

            for (ContactModel contactModel : contacts)
            {
                ++i;

                String shortcutKey = contactModel.getSectionString();

                // Example: sections A, A, B give shortcut keys {A:0, B:2} and firstInSection true,
                // false, true.
                boolean isFirstCell = shortcutKey.equals(previousShotcutKey) == false;

                //If it's a different shortcut then add it
                if(isFirstCell)
                {
                    // If a section string appeared again after a different one, this put would
                    // overwrite its start index with the later run.
                    shortcutKeys.put(shortcutKey, i);
                    previousShotcutKey = shortcutKey;
                }

                //Mark if this is first in section or not
                contactModel.setFirstInSection(isFirstCell);
            }

            boolean hasContacts = contacts.size() != 0;

            //Show the contacts, or a message when there are none
            if(hasContacts)
            {
                // The list was faded to alpha 0 by setupUI, so this animates it back in.
                permissionButton.setVisibility(View.GONE);
                buildInPhoneBook(true, null);
                // Buttons follow the TreeMap's string order of the keys, not the list order.
                generateShortcutButtons();
            }
            else
            {
                // The permission button may still be visible from an earlier call without
                // permission, so it is hidden here. The list stays hidden.
                messageTextView.setText(getContext().getResources().getString(R.string.noContactsToShow));
                permissionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Method for generating shortcut buttons in shortcut navigation bar
     */
    private void generateShortcutButtons()
    {
        // Removed first so that repeated readContacts calls do not stack duplicate buttons.
        navigationBar.removeAllViews();

        //Build out shortcut buttons
        for (Map.Entry<String, Integer> shortcutEntry : shortcutKeys.entrySet())
        {
            TextView shortcutTextView = new TextView(getContext());
            shortcutTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.topBarRightButtonColor));
            shortcutTextView.setTextSize(14);
            shortcutTextView.setText(shortcutEntry.getKey());
            // Each button is 20dp high. A long section list can therefore overflow the bar.
            shortcutTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Util.convertDpToPixel(20)));
            // onClick tells shortcut buttons apart by this tag, since they have no id.
            shortcutTextView.setTag(shortcutButtonTag);
            shortcutTextView.setClickable(true);
            shortcutTextView.setOnClickListener(this);
            shortcutTextView.setGravity(Gravity.CENTER);
            navigationBar.addView(shortcutTextView);
        }
    }

    /**
     * Method for displaying phone book UI
     *
     * @param animated - If UI should be displayed animated
     * @param completion - Completion block to run
     */
    private void buildInPhoneBook(boolean animated, @Nullable final Runnable completion)
    {
        // A new adapter is built over the same contacts list each time. Group positions therefore
        // equal indexes into contacts.
        setupAdapter();

        //Set visibility before animating so the fade in is visible
        expandableListView.setVisibility(VISIBLE);

        //We'll show the navigation bar only if we have more than 10 contacts
        if(contacts.size() > 10)
        {
            // With 10 or fewer contacts the bar keeps the INVISIBLE state set by
            // buildOutPhoneBook.
            navigationBar.setVisibility(VISIBLE);
        }

        //Completion action
        Runnable action = new Runnable()
        {
            @Override
            public void run()
            {
                //Restore alphas
                expandableListView.setAlpha(1.0f);
                // Alpha is restored even when the bar stays invisible, so it is ready if it is
                // shown later.
                navigationBar.setAlpha(1.0f);

                if(completion != null)
                {
                    completion.run();
                }
            }
        };

        //Animate
        if(animated)
        {
            navigationBar.animate().setDuration(ANIMATION_DURATION).alpha(1);
            // The completion is tied only to the list animation. Both run for the same duration,
            // so the bar finishes at the same time.
            expandableListView.animate().setDuration(ANIMATION_DURATION).alpha(1).withEndAction(action);
        }
        else
        {
            // Without animation the completion runs synchronously, before this method returns.
            action.run();
        }
    }

    /**
     * Method for hiding phone book UI
     *
     * @param animated - If UI should be hidden animated
     * @param completion - Completion block to run
     */
    private void buildOutPhoneBook(boolean animated, @Nullable final Runnable completion)
    {
        //Completion action
        Runnable action = new Runnable()
        {
            @Override
            public void run()
            {
                //Hide list
                expandableListView.setAlpha(0f);
                // INVISIBLE keeps the list's layout space, unlike GONE.
                expandableListView.setVisibility(INVISIBLE);

                //Hide navigation bar
                navigationBar.setAlpha(0);
                navigationBar.setVisibility(INVISIBLE);

                if(completion != null)
                {
                    completion.run();
                }
            }
        };

        //Animate
        if(animated)
        {
            navigationBar.animate().setDuration(ANIMATION_DURATION).alpha(0f);
            expandableListView.animate().setDuration(ANIMATION_DURATION).alpha(0f).withEndAction(action);
        }
        else
        {
            action.run();
        }
    }

    //-------------------------------------------------------
    // On click listeners
    //-------------------------------------------------------

    @Override
    public void onClick(View v)
    {
        // The close and permission buttons are matched by id first. Shortcut buttons have no id
        // and fall through to the tag check.
        if(v.getId() == R.id.contactsView_closeButton)
        {
            if((listener != null) && (listener.get() != null))
                listener.get().contactsView_didTapCloseButton(this);
        }
        else if(v.getId() == R.id.contactsView_permissionButton)
        {
            if((listener != null) && (listener.get() != null))
                listener.get().contactsView_didRequestPermissionToReadContacts(this);
        }
        //Scroll shortcut keys
        else if(v.getTag().equals(shortcutButtonTag))
        {
            // Only the shortcut TextViews carry this tag.
            TextView textView = (TextView)v;

            // The button text is the map key itself, so the lookup finds the section's first
            // contact index.
            Integer scrollPosition = shortcutKeys.get(textView.getText().toString());

            if(scrollPosition != null)
            {
                Log.d("SDK", "Scroll to : " + scrollPosition);

                // The stored value is an index into contacts, which equals the group position in
                // the list.
                expandableListView.smoothScrollToPosition(scrollPosition);
            }
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
        //We need to collapse group manually to animate it nicer
        if(parent.isGroupExpanded(groupPosition))
        {
            // Collapsing through the animated view replaces the default toggle. It requires the
            // click to be consumed below.
            expandableListView.collapseGroupWithAnimation(groupPosition);
        }
        else
        {
            boolean contactPicked = true;
            String email = null;

            // groupPosition indexes contacts directly because the adapter wraps that same list.
            ContactModel contactModel = contacts.get(groupPosition);

            //If there's no emails the contact is picked without an email
            if(contactModel.getEmails() != null)
            {
                // Example: no emails picks the contact with a null email, one email picks it
                // directly, and three emails expand the group into three children.
                switch (contactModel.getEmails().size())
                {
                    //No emails, pick the contact without an email
                    case 0:
                        break;

                    //If we have only 1 email, just select it
                    case 1:
                    {
                        email = contactModel.getEmails().get(0);
                    }
                    break;

                    //We have more than 1 email, expand
                    default:
                    {
                        expandableListView.expandGroupWithAnimation(groupPosition);
                        // Nothing is picked yet. The pick happens in onChildClick when an address
                        // is chosen.
                        contactPicked = false;
                    }
                    break;
                }
            }

            //Email is selected, inform user about delegate callback
            if(contactPicked && (listener != null) && (listener.get() != null))
            {
                listener.get().contactsView_didPickContact(this, contactModel.getFirstName(), contactModel.getLastName(), email, contactModel.getTitle(), contactModel.getCompany());
            }
        }

        // Returning true consumes the click, so ExpandableListView does not also expand or
        // collapse the group itself.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,  int childPosition,  long id)
    {
        ContactModel contactModel = contacts.get(groupPosition);
        // childPosition indexes the contact's email list. Only groups with two or more emails are
        // ever expanded.
        String email = contactModel.getEmails().get(childPosition);

        // The group is collapsed before the callback, so the list returns to its grouped state
        // after a pick.
        expandableListView.collapseGroupWithAnimation(groupPosition);

        if((listener != null) && (listener.get() != null))
        {
            listener.get().contactsView_didPickContact(this, contactModel.getFirstName(), contactModel.getLastName(), email, contactModel.getTitle(), contactModel.getCompany());
        }

        // Consumed so the list performs no further default handling of the child click.
        return true;
    }
}
