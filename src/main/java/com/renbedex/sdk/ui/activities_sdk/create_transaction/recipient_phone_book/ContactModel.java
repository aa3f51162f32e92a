/*
 * Holds one address-book contact (names, title, company, photo URI and email list) and derives the
 * text shown for it and the key it is sorted and grouped by. The sort key joins the last name and
 * then the first name, with every space removed. The section is that key's first character in
 * upper case, or "#" when that character is not a letter. compareTo orders contacts by section
 * plus key, and the section-start flag is set from outside and read when rows are drawn.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.recipient_phone_book;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;

import java.util.ArrayList;

@Keep
class ContactModel implements Comparable<ContactModel> {

    @Nullable private String firstName;
    @Nullable private String lastName;
    @Nullable private String title;
    @Nullable private String company;
    @Nullable private Uri photoUri;
    @Nullable private ArrayList<String> emails;
    /**
     * Set through setFirstInSection; the adapter shows the section letter only on contacts where
     * this is true.
     */
    private boolean isFirstInSection = false;




    /**
     * Constructor
     *
     */

    ContactModel(@Nullable String firstName, @Nullable String lastName, @Nullable String title, @Nullable String company, @Nullable ArrayList<String> emails, @Nullable Uri photoUri) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.title = title;
        this.company = company;
        this.emails = emails;
        this.photoUri = photoUri;
    }

    /**
     * Setters
     *
     */

    public void setFirstName(@Nullable String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(@Nullable String lastName) {
        this.lastName = lastName;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    public void setCompany(@Nullable String company) {
        this.company = company;
    }

    public void setEmails(@Nullable ArrayList<String> emails) {
        this.emails = emails;
    }

    void setFirstInSection(boolean firstInSection) {
        isFirstInSection = firstInSection;
    }

    /**
     * Getters
     *
     */


    @Nullable
    public String getFirstName() {
        return firstName;
    }

    @Nullable
    public String getLastName() {
        return lastName;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getCompany() {
        return company;
    }

    @Nullable
    public ArrayList<String> getEmails() {
        return emails;
    }

    @Nullable
    Uri getPhotoUri() {
        return photoUri;
    }

    boolean isFirstInSection() {
        return isFirstInSection;
    }


    /**
     * Spaces are removed rather than trimmed, so "Mary Ann" with "Lee" gives "MaryAnn Lee". A part
     * that is null or only spaces is skipped, so a missing first name leaves a leading space ("
     * Lee"), and with both parts missing the result is empty.
     */
    public String getDisplayName() {
        String returnValue = "";
        if (firstName != null && firstName.replace(" ", "").length() != 0) returnValue += firstName.replace(" ", "");
        if (lastName != null && lastName.replace(" ", "").length() != 0) returnValue += " " + lastName.replace(" ", "");

        return returnValue;
    }



    /**
     * A null or empty list gives the noEmails string, one address is returned as is, and more give
     * the count plus the lowercased emails string, e.g. 3 addresses give "3 " followed by that
     * string. Resources come from the RenbeDex application context.
     */
    String getEmailDescription() {
        if (emails == null || emails.size() == 0) {
            return RenbeDex.getApplicationContext().getResources().getString(R.string.noEmails);
        }else if (emails.size() == 1) {
            return emails.get(0);
        }else {
            return emails.size() + " " + RenbeDex.getApplicationContext().getResources().getString(R.string.emails).toLowerCase();
        }
    }




    String getSectionString() {
        // A contact with no usable name has an empty key and gets "" as its section.
        if (getStringForComparing() == null || getStringForComparing().length() < 1) return "";

        String section = getStringForComparing().substring(0, 1).toUpperCase();
        // Digits, punctuation and other non-letters all go under "#".
        if (Character.isLetter(section.charAt(0))) {
            return section;
        }else {
            return "#";
        }
    }



    /**
     * The last name comes first, so "de Vries" with "Anna" yields "deVriesAnna" and section "D".
     */
    private String getStringForComparing() {
        String returnValue = "";
        if (lastName != null && lastName.replace(" ", "").length() != 0) returnValue = returnValue + lastName.replace(" ", "");
        if (firstName != null && firstName.replace(" ", "").length() != 0) returnValue = returnValue + firstName.replace(" ", "");

        return returnValue;
    }



    @Override
    public int compareTo(@NonNull ContactModel o) {
        // The uppercased section prefix makes case irrelevant between groups. Plain keys "adams"
        // and "Baker" would put Baker first ('B' is 66, 'a' is 97), but "Aadams" versus "BBaker"
        // puts adams first. "#" sorts below every capital letter, and nameless contacts, whose
        // string is empty, come before everything.
        return (this.getSectionString() + this.getStringForComparing()).compareTo(o.getSectionString() + o.getStringForComparing());
    }
}
