/*
 * A FrameLayout that shows a panel of password rules, colors each unmet rule red and tells a
 * listener when its close button is tapped. Every constructor runs initialize, which inflates the
 * layout into this view, wires the close button to this view's onClick and applies a Roboto font,
 * but skips all of that in the layout editor preview. Owners call updateUI with a
 * PasswordConditions whenever the typed password changes. Each call first resets the five rule
 * lines to dark gray, so a rule that has become satisfied loses its red. The listener is held
 * through a WeakReference, so the view does not keep it alive.
 */
package com.renbedex.app.user_interface.account;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renbedex.app.R;
import com.renbedex.app.models.PasswordConditions;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;

public class Password_help_View extends FrameLayout implements View.OnClickListener {

    public Password_help_View(@NonNull Context context) {
        super(context);
        this.initialize(context);
    }

    public Password_help_View(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initialize(context);
    }

    public Password_help_View(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize(context);
    }

    /**
     * The four-argument superclass constructor exists only from API 21, hence the annotation; on
     * older devices only the other three constructors can be used.
     */
    @TargetApi(21)
    public Password_help_View(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initialize(context);
    }

    /**
     * Closing is left to the owner: this view does not hide or remove itself when the button is
     * tapped, it only reports the tap here.
     */
    public interface Password_help_Listener {
        void password_helpViewDidClose(Password_help_View password_help_view);
    }

    /**
     * Null until setListener is called, and its referent can be collected later; closeButtonAction
     * checks for both cases.
     */
    private WeakReference<Password_help_Listener> listener;

    public void setListener(Password_help_Listener listener) {
        this.listener = new WeakReference<>(listener);
    }

    private TextView titleTexView;
    private TextView hintEightOrMoreTextView;
    private TextView hintFollowingTextView;
    private TextView hintOneLowercaseTextView;
    private TextView hintOneUppercaseTextView;
    private TextView hintOneSpecialTextView;
    private TextView hintOneNumberTextView;
    private Button closeButton;

    private void initialize(Context context) {
        // In the editor preview every view field stays null, so nothing else in this class may run
        // there.
        if (this.isInEditMode()) {
            return;
        }
        this.getReferences(context);
        this.setupListeners();
        this.setupUI();
    }

    private void getReferences(Context context) {
        // Passing this as the root attaches the inflated layout as children of this FrameLayout
        // and returns this view, so the lookups below search those children.
        View rootView = inflate(context,R.layout.view_password_help, this);
        this.titleTexView = rootView.findViewById(R.id.view_password_help_title);
        this.hintEightOrMoreTextView = rootView.findViewById(R.id.view_password_help_hint8moreChars_textView);
        this.hintFollowingTextView = rootView.findViewById(R.id.view_password_help_hint3ofFollowing_textView);
        this.hintOneLowercaseTextView = rootView.findViewById(R.id.view_password_help_hint1lowercase_textView);
        this.hintOneUppercaseTextView = rootView.findViewById(R.id.view_password_help_hint1uppercase_textView);
        this.hintOneSpecialTextView = rootView.findViewById(R.id.view_password_help_hint1special_textView);
        this.hintOneNumberTextView = rootView.findViewById(R.id.view_password_help_hint1Number_textView);
        this.closeButton = rootView.findViewById(R.id.view_password_help_close_button);
    }

    private void setupListeners() {
        this.closeButton.setOnClickListener(this);
    }

    private void setupUI() {
        // When no font comes back, all eight views keep the typeface set in the layout.
        Typeface typeface = Util.getFontFromResources(R.raw.roboto_regular);
        if (typeface != null) {
            this.titleTexView.setTypeface(typeface);
            this.hintEightOrMoreTextView.setTypeface(typeface);
            this.hintFollowingTextView.setTypeface(typeface);
            this.hintOneLowercaseTextView.setTypeface(typeface);
            this.hintOneUppercaseTextView.setTypeface(typeface);
            this.hintOneSpecialTextView.setTypeface(typeface);
            this.hintOneNumberTextView.setTypeface(typeface);
            this.closeButton.setTypeface(typeface);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the close button is registered with this listener, but the id check keeps any other
        // clicks routed here from closing the panel.
        if (view.getId() == R.id.view_password_help_close_button) {
            this.closeButtonAction();
        }
    }

    private void closeButtonAction() {
        // Both checks are needed: listener is null before setListener is called, and get() returns
        // null once the listener has been collected.
        if (this.listener != null && this.listener.get() != null) {
            this.listener.get().password_helpViewDidClose(this);
        }
    }

    /**
     * conditions must not be null, since it is read directly. For example, if only the lowercase
     * and number rules are unmet, all five lines turn dark gray and then those two turn red. The
     * title and the "three of the following" line are never recolored.
     */
    public void updateUI(PasswordConditions conditions) {
        refreshUI();
        int red = ContextCompat.getColor(this.getContext(), R.color.textColorRed);
        if (!conditions.hasEightCharacters()) {
            this.hintEightOrMoreTextView.setTextColor(red);
        }
        if (!conditions.hasLowercase()) {
            this.hintOneLowercaseTextView.setTextColor(red);
        }
        if (!conditions.hasUppercase()) {
            this.hintOneUppercaseTextView.setTextColor(red);
        }
        if (!conditions.hasSpecialCharacter()) {
            this.hintOneSpecialTextView.setTextColor(red);
        }
        if (!conditions.hasNumber()) {
            this.hintOneNumberTextView.setTextColor(red);
        }
    }

    /**
     * Without this reset, a line turned red on an earlier call would stay red after its rule is
     * met.
     */
    private void refreshUI() {
        int red = ContextCompat.getColor(this.getContext(), R.color.text_color_darkGray);
        this.hintEightOrMoreTextView.setTextColor(red);
        this.hintOneLowercaseTextView.setTextColor(red);
        this.hintOneUppercaseTextView.setTextColor(red);
        this.hintOneSpecialTextView.setTextColor(red);
        this.hintOneNumberTextView.setTextColor(red);
    }
}
