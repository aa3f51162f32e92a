/*
 * Renders one row of a side panel for a signer role: a colored background, an icon glyph, the
 * role's display name, an expand arrow, and a compact initials label. The constructors inflate a
 * layout and then call setupUI, which applies colors, fonts and text from the current fields. The
 * public setters each change one piece of state and refresh only the views that depend on it.
 * isHeader drives most choices: header rows get a palette background and white text, other rows a
 * transparent background and grey text. A maximized and a minimized layout are cross-faded so that
 * their alphas sum to one.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.side_panel;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.activities_sdk.MainActivity;
import com.renbedex.sdk.ui.models.Role;
import com.renbedex.sdk.utility.CustomTypefaceSpan;
import com.renbedex.sdk.utility.Util;

@Keep
public class SignerHeaderCell extends FrameLayout {

    /**
     * Length in milliseconds of the background color cross-fade done by
     * changeBackgroundColorAnimated.
     */
    private final long ANIMATION_DURATION = 200;//ms

    private View rootView;
    private FrameLayout backgroundView;
    private LinearLayout maximizedLayout;
    private LinearLayout minimizedLayout;
    private TextView signerIconTextView;
    private TextView signerNameTextView;
    private TextView arrowTextView;
    private TextView signerInitialsTextView;

    /**
     * Fraction from 0 to 1 that sets the cross-fade between the maximized and minimized layouts;
     * it starts fully maximized and setupUI reapplies it.
     */
    private float visibilityPercentage = 1;
    /**
     * Chooses header styling (palette background, white text, icon before the initials) or child
     * styling (transparent background, grey text, no arrow).
     */
    private boolean isHeader = true;
    /**
     * Chooses the arrow direction, true for up and false for down; it has an effect only on a
     * header with more than one child.
     */
    private boolean isExpanded = false;
    private @Nullable Role role;
    /**
     * Only checked for null when choosing the palette color; the color index itself comes from
     * role.getUiIndex().
     */
    private @Nullable Integer roleIndex;
    /**
     * Number of children under this header; the arrow appears only when this is above one.
     */
    private int childCount = 0;

    public SignerHeaderCell(Context context) {
        super(context);
        initialize(context);
    }

    public SignerHeaderCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SignerHeaderCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @TargetApi(21)
    public SignerHeaderCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /*
    * Public interface
    * */

    public void setHeader(boolean header) {
        // Rebuilds the whole UI, because header mode changes the background, text color, icon and
        // initials format together.
        isHeader = header;
        setupUI();
    }

    /**
     * Stores the expansion state and redraws only the arrow; the background and text do not
     * change.
     */
    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
        updateArrow();
    }

    /**
     * Stores the child count and redraws the arrow; for example, a count of 1 clears the arrow
     * text even on a header.
     */
    public void setChildCount(int childCount) {
        this.childCount = childCount;
        updateArrow();
    }

    /**
     * When animated, the background fades over ANIMATION_DURATION, while the name and initials
     * fade out for 100 ms, swap text and fade back in over 100 ms. completion runs after the
     * name's fade-in ends; the background animation is given no completion.
     */
    public void setRole(Role role, int roleIndex, boolean animated, @Nullable final Runnable completion) {
        this.role = role;
        this.roleIndex = roleIndex;

        updateBackgroundColor(animated, null);
        updateTextOnFields(animated, completion);
        updateSignerIcon();

        // Builds the initials again so the non-animated path can set them directly; on the
        // animated path the fade callbacks in updateTextOnFields set the text.
        Spannable attributedStringForInitials;
        if (this.role == null)
            attributedStringForInitials = new SpannableString("");
        else {
            String initials = this.role.getInitials();
            attributedStringForInitials = getAttributedStringForInitials(initials);
        }
        if (!animated)
            signerInitialsTextView.setText(attributedStringForInitials);
    }

    @Nullable
    public Role getRole() {
        return role;
    }

    public boolean isHeader() {
        return this.isHeader;
    }

    /*
    * Setup
    * */

    private void initialize(Context context) {
        // Skips inflation in the layout editor, so there the view fields stay null.
        if (isInEditMode())
            return;

        // Inflates the cell layout with this FrameLayout as parent and keeps the returned root for
        // the view lookups.
        rootView = inflate(context, R.layout.cell_signer_header, this);
        // References must be resolved before setupUI, which writes to each of the looked-up views.
        getReferences();
        setupUI();
    }

    private void getReferences() {

        backgroundView = (FrameLayout) rootView.findViewById(R.id.SignerHeaderCell_BaseView);
        maximizedLayout = (LinearLayout) rootView.findViewById(R.id.SignerHeaderCell_LayoutForMaxMode);
        minimizedLayout = (LinearLayout) rootView.findViewById(R.id.SignerHeaderCell_LayoutForMinMode);
        signerIconTextView = (TextView) rootView.findViewById(R.id.SignerHeaderCell_SignerIconTextView);
        signerNameTextView = (TextView) rootView.findViewById(R.id.SignerHeaderCell_SignerNameTextView);
        arrowTextView = (TextView) rootView.findViewById(R.id.SignerHeaderCell_SignerArrowTextView);
        signerInitialsTextView = (TextView) rootView.findViewById(R.id.SignerHeaderCell_SignerInitialsTextView);
    }

    /*
    * Update UI
    * */

    private void setupUI() {

        // Applies all state-dependent styling without animation; it runs at construction and
        // whenever header mode changes.
        updateBackgroundColor(false, null);
        updateTextColor();
        updateSignerIcon();

        // The name uses the bundled regular font when it loads; otherwise the TextView keeps its
        // default typeface.
        Typeface typeface = Util.getFontFromResources(R.raw.roboto_regular);
        if (typeface != null)
            signerNameTextView.setTypeface(typeface);

        updateTextOnFields(false, null);
        // Reapplies the stored fraction so that a rebuild keeps the current cross-fade.
        updateVisibilityPercentage(visibilityPercentage);
    }

    private void updateBackgroundColor(boolean animated, @Nullable final Runnable completion) {

        // Wraps the role's UI index into the palette; for example, a palette of 5 colors and a UI
        // index of 7 give index 2. Without a role or a role index, entry 0 is used.
        int[] colorPallet = Util.getColorPallet();
        int index = 0;
        if (roleIndex != null && this.role != null && colorPallet.length != 0)
            index = this.role.getUiIndex() % colorPallet.length;

        changeBackgroundColorAnimated(animated, this.isHeader ? colorPallet[index] : ContextCompat.getColor(getContext(), R.color.transparentColor), completion);
    }

    /**
     * Clears the arrow text for child rows and for headers with zero or one child; otherwise it
     * draws the arrow for isExpanded.
     */
    public void updateArrow() {
        if (isHeader) {
            if (childCount > 1)
                updateArrowDirection(isExpanded);
            else
                arrowTextView.setText("");

        } else
            arrowTextView.setText("");
    }

    public void hideArrow() {
        // INVISIBLE keeps the arrow's space in the layout, so the row does not reflow; unhideArrow
        // restores it.
        arrowTextView.setVisibility(INVISIBLE);
    }

    public void unhideArrow() {
        arrowTextView.setVisibility(VISIBLE);
    }

    private void updateSignerIcon() {
        Typeface iosEslFont = Util.getFontFromResources(R.raw.ios_esl_font);
        String iconToDraw = "";

        // With no role, headers get the filled icon and child rows the stroked one; with a role,
        // the filled icon of its signer type for MainActivity.transaction is used.
        if (role == null)
            iconToDraw = (this.isHeader ? Icon.SIGNER_FILLED : Icon.SIGNER_STROKED).getIcon();
        else
            iconToDraw = role.getSignerType(MainActivity.transaction).getFilledIcon();

        // The glyph is written only when the icon font loads; otherwise the icon text is left
        // unchanged.
        if (iosEslFont != null) {
            signerIconTextView.setTypeface(iosEslFont);
            signerIconTextView.setText(iconToDraw);
        }
    }

    private void updateTextColor() {
        // Header rows use white text on the palette color, and child rows use the grey color
        // resource.
        int textColor = Color.WHITE;

        if (!isHeader)
            textColor = ContextCompat.getColor(getContext(), R.color.textColorGrey);

        signerIconTextView.setTextColor(textColor);
        signerNameTextView.setTextColor(textColor);
        signerInitialsTextView.setTextColor(textColor);
    }

    private void updateTextOnFields(boolean animated, @Nullable final Runnable completion) {
        // The name and initials are computed up front as finals so the animation callbacks can
        // capture them; a null role gives empty strings.
        final String signerName = role == null ? "" : role.getDisplayName();
        final Spannable initials = role == null ? new SpannableString("") : getAttributedStringForInitials(role.getInitials());

        // Shared final step: sets both texts, then runs completion once. On the animated path it
        // runs after the name has faded back in, so the texts are set a second time with the same
        // values.
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                signerNameTextView.setText(signerName);
                signerInitialsTextView.setText(initials);

                if (completion != null)
                    completion.run();
            }
        };

        if (animated) {

            // Each half of the fade lasts 100 ms, so a full text swap takes about 200 ms, the same
            // as ANIMATION_DURATION for the background.
            long duration = 100;

            // Initials fade out, swap text while invisible, then fade back in; this chain does not
            // run completion.
            signerInitialsTextView.animate().setDuration(duration).alpha(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    signerInitialsTextView.setText(initials);
                    signerInitialsTextView.animate().setDuration(100).alpha(1);
                }
            });

            // The name chain carries endAction, so completion fires only once the name is fully
            // visible again.
            signerNameTextView.animate().setDuration(duration).alpha(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    signerNameTextView.setText(signerName);
                    signerNameTextView.animate().setDuration(100).alpha(1).withEndAction(endAction);
                }
            });
        } else {
            endAction.run();
        }
    }

    public void updateVisibilityPercentage(float newVisibilityPercentage) {
        // Clamps the input before use; for example, 1.4 becomes 1, and 0.3 gives the maximized
        // layout alpha 0.3 and the minimized layout 0.7.
        this.visibilityPercentage = Math.min(Math.max(0, newVisibilityPercentage), 1);
        maximizedLayout.setAlpha(this.visibilityPercentage);
        minimizedLayout.setAlpha(1 - this.visibilityPercentage);
    }

    private void updateArrowDirection(boolean up) {
        // Uses the icon-font codes when the font loads, and falls back to the Unicode characters
        // from Icon.toString when it does not.
        Typeface iosEslFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (iosEslFont != null) {
            arrowTextView.setTypeface(iosEslFont);

            if (up)
                arrowTextView.setText(Icon.ARROW_UP.getIcon());
            else
                arrowTextView.setText(Icon.ARROW_DOWN.getIcon());
        } else {
            if (up)
                arrowTextView.setText(Icon.ARROW_UP.toString());
            else
                arrowTextView.setText(Icon.ARROW_DOWN.toString());
        }
    }

    /**
     * Runs endAction on both end and cancel, so the target color and completion are applied either
     * way; without animation it runs endAction at once.
     */
    private void changeBackgroundColorAnimated(boolean animated, final int colorTo, @Nullable final Runnable completion) {
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                backgroundView.setBackgroundColor(colorTo);
                if (completion != null)
                    completion.run();
            }
        };

        if (animated) {
            // The cast needs the current background to be a ColorDrawable; setupUI sets a solid
            // color first, so later animated calls find one.
            ColorDrawable currentDrawable = (ColorDrawable) backgroundView.getBackground();
            int colorFrom = currentDrawable.getColor();
            // ArgbEvaluator blends each channel separately, and every frame writes the blended
            // color to the background.
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(ANIMATION_DURATION);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    backgroundView.setBackgroundColor((Integer) animator.getAnimatedValue());
                }

            });

            colorAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                   endAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    endAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            colorAnimation.start();
        } else
            endAction.run();
    }

    /*
    * Helpers
    * */

    private Spannable getAttributedStringForInitials(String initials) {
        // For header rows with both fonts loaded, builds the signer icon in the icon font at 80%
        // size, two spaces, then the initials in the regular font; otherwise it returns only the
        // cleaned initials.
        Typeface typefaceIOS = Util.getFontFromResources(R.raw.ios_esl_font);
        Typeface typefaceRegular = Util.getFontFromResources(R.raw.roboto_regular);

        // Removes dots and spaces and upper-cases the rest, so "j. d" becomes "j d", then "jd",
        // then "JD".
        initials = initials.replace(".", "").replace(" ", "").toUpperCase();
        if (isHeader && typefaceIOS != null && typefaceRegular != null) {
            String icon;
            if (role == null)
                icon = Icon.SIGNER_FILLED.getIcon(); //Default icon
            else
                icon = role.getSignerType(MainActivity.transaction).getFilledIcon();

            // With a one-character icon such as the default, "JD" gives five characters: the icon
            // at index 0, spaces at 1 and 2, and the initials at 3 and 4.
            String resultString = icon + "  " + initials;

            int separatorIndex[] = new int[2];
            separatorIndex[0] = 0;
            separatorIndex[1] = icon.length();

            Spannable wordToSpan = new SpannableString(resultString);

            // The icon span covers [0, icon length) and the regular span covers the rest, spaces
            // included; EXCLUSIVE_EXCLUSIVE stops either span from growing over text inserted at
            // its edges.
            wordToSpan.setSpan(new CustomTypefaceSpan("", typefaceIOS), separatorIndex[0], separatorIndex[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordToSpan.setSpan(new CustomTypefaceSpan("", typefaceRegular), separatorIndex[1], resultString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordToSpan.setSpan(new RelativeSizeSpan(0.8f), separatorIndex[0], separatorIndex[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return wordToSpan;
        } else
            return new SpannableString(initials);
    }

    /*
    * Enums
    * */

    @Keep
    private enum Icon {
        /**
         * Each constant has two forms: getIcon gives the code used with the icon font, and
         * toString gives a Unicode character that the arrows fall back to when that font fails to
         * load.
         */
        SIGNER_FILLED, SIGNER_STROKED, ARROW_UP, ARROW_DOWN;

        public String getIcon() {
            switch (this) {
                case SIGNER_FILLED:
                    return "p";
                case SIGNER_STROKED:
                    return "5";
                case ARROW_UP:
                    return "y";
                case ARROW_DOWN:
                    return "x";
                default:
                    return "";
            }
        }

        @Override
        public String toString() {
            switch (this) {
                case SIGNER_FILLED:
                    return "\u2689";
                case SIGNER_STROKED:
                    return "\u2687";
                case ARROW_UP:
                    return "\u25B2";
                case ARROW_DOWN:
                    return "\u25BC";
                default:
                    return "";
            }
        }
    }
}
