/*
 * Feeds an animated expandable list from a list of contacts. Each contact is a group row showing
 * its section letter, name, email summary and photo, and each of its addresses is a child row
 * beneath it. The animated base class asks for children through getRealChildrenCount and
 * getRealChildView. Row layouts are inflated only when no view is handed in for reuse, and the
 * typefaces loaded in the constructor are applied only at that point. The list is stored as given,
 * not copied, so its order is the order shown.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_phone_book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.custom_widgets.AnimatedExpandableListView;
import com.renbedex.sdk.utility.Util;

import java.io.IOException;
import java.util.ArrayList;

@Keep
class ContactsAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    //region ========== Properties ===========

    private ArrayList<ContactModel> contacts;

    /**
     * Used to inflate rows, reach the content resolver for photos and resolve colors.
     */
    private Context context;

    //endregion


    //region ========== Fonts ===========


    private Typeface eslFont;
    private Typeface robotoRegular;
    private Typeface robotoMedium;


    //endregion




    //==============================================================================================
    /*                                                                                            *\
        ========== INITIALIZATION ==========


    /*                                                                                            */
    //==============================================================================================




    ContactsAdapter(Context context, ArrayList<ContactModel> contacts) {
        this.context = context;

        // Contacts
        this.contacts = contacts;


        // Fonts
        eslFont = Util.getFontFromResources(R.raw.ios_esl_font);
        // Fonts are loaded once per adapter, and the holders check each one for null, leaving a
        // widget's default typeface when loading gave nothing.
        robotoRegular = Util.getFontFromResources(R.raw.roboto_regular);
        robotoMedium = Util.getFontFromResources(R.raw.roboto_medium);
    }




    //==============================================================================================
    /*                                                                                            *\
       ========== ANIMATED EXPANDABLE LIST ADAPTER OVERRIDE ==========


    /*                                                                                            */
    //==============================================================================================




    @Override
    public int getRealChildrenCount(int groupPosition) {
        // One child row per email address of the contact.
        return contacts.get(groupPosition).getEmails().size();
    }

    @Override
    public int getGroupCount() {
        return contacts.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return contacts.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child item is the address string itself.
        return contacts.get(groupPosition).getEmails().get(childPosition);
    }


    //region ========== Group views ===========

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ContactViewHolder viewHolder;

        // Fresh rows are inflated from the header layout and get their fonts. A reused row already
        // carries them, so only a new holder is built, looking up the child views again on every
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_contact_header, parent, false);
            viewHolder = new ContactViewHolder(convertView);
            viewHolder.setupFonts();
        }else {
            viewHolder = new ContactViewHolder(convertView);
        }


        // ---

        viewHolder.sectionTextView.setText(contacts.get(groupPosition).getSectionString());
        viewHolder.nameTextView.setText(contacts.get(groupPosition).getDisplayName());

        viewHolder.emailTextView.setText(contacts.get(groupPosition).getEmailDescription());

        if (contacts.get(groupPosition).getPhotoUri() != null) {

            try {
                // The photo is decoded through MediaStore and passed to
                // Util.getRoundedCornerBitmap with 36dp in pixels and the light grey color. If
                // decoding throws IOException, the URI goes straight to the ImageView instead, so
                // that photo is shown without this processing.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), contacts.get(groupPosition).getPhotoUri());
                viewHolder.imageView.setImageBitmap(Util.getRoundedCornerBitmap(bitmap, (int) Util.convertDpToPixel(36), true, ContextCompat.getColor(context, R.color.textColorLightGrey)));
            }catch (IOException e) {
                // Failed to load bitmap from uri
                viewHolder.imageView.setImageURI(contacts.get(groupPosition).getPhotoUri());
            }

            viewHolder.imageView.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the image slot, so text lines up with rows that have a photo. Both
            // branches set visibility because a reused row would otherwise keep the state of its
            // previous contact.
            viewHolder.imageView.setVisibility(View.INVISIBLE);
        }

        // If it's the first one for this section
        if (contacts.get(groupPosition).isFirstInSection()) {
            // The letter shows only on a section's first contact, and GONE removes its space on
            // all other rows.
            viewHolder.sectionTextView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.sectionTextView.setVisibility(View.GONE);
        }


        // ---

        return convertView;
    }

    /**
     * Holds a group row's widgets, and is an inner class so that setupFonts can read the adapter's
     * typefaces.
     */
    private class ContactViewHolder {
        TextView sectionTextView;

        /**
         * Only its typeface is set in this adapter.
         */
        TextView contactIcon;
        TextView nameTextView;
        TextView emailTextView;
        ImageView imageView;

        ContactViewHolder(View view) {
            sectionTextView = view.findViewById(R.id.contactHeaderCell_sectionTextView);
            contactIcon = view.findViewById(R.id.contactHeaderCell_contactIcon);
            nameTextView = view.findViewById(R.id.contactHeaderCell_contactNameTextView);
            emailTextView = view.findViewById(R.id.contactHeaderCell_contactEmailTextView);
            imageView = view.findViewById(R.id.contactHeaderCell_contactImageView);
        }

        private void setupFonts() {
            if (eslFont != null) contactIcon.setTypeface(eslFont);
            if (robotoMedium != null) sectionTextView.setTypeface(robotoMedium);

            if (robotoRegular != null) {
                nameTextView.setTypeface(robotoRegular);
                emailTextView.setTypeface(robotoRegular);
            }

        }
    }


    //endregion


    //region ========== Child views ===========

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        EmailViewHolder viewHolder;

        // Same reuse pattern as group rows, using the email cell layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_contact_email, parent, false);
            viewHolder = new EmailViewHolder(convertView);
            viewHolder.setupFonts();
        }else {
            viewHolder = new EmailViewHolder(convertView);
        }


        // ---

        viewHolder.emailTextView.setText(contacts.get(groupPosition).getEmails().get(childPosition));


        // ---

        return convertView;
    }

    private class EmailViewHolder {
        TextView emailTextView;

        EmailViewHolder(View view) {
            emailTextView = view.findViewById(R.id.contactEmailCell_emailTextView);
        }

        private void setupFonts() {
            if (robotoRegular != null) {
                emailTextView.setTypeface(robotoRegular);
            }
        }
    }


    //endregion


    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they change whenever the list does.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every email row can be selected, which lets the list report a tap on a specific address.
        return true;
    }
}
