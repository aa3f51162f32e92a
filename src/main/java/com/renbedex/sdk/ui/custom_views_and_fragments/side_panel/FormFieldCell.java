package com.renbedex.sdk.ui.custom_views_and_fragments.side_panel;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.backend.datastore.system.UserPreparationField;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Util;

/**
 * Represents a preparation/condition field.
 */

public class FormFieldCell extends FrameLayout {

    /**
     * The icon and description text views get this alpha from setCellEnabled, so a disabled cell
     * is drawn at 40% opacity.
     */
    private final float ALPHA_FOR_MODE_ENABLED = 1f;
    private final float ALPHA_FOR_MODE_DISABLED = 0.4f;

    private LinearLayout maximizedLayout;
    private LinearLayout minimizedLayout;

    private TextView leftIconTextView;
    private TextView rightIconTextView;
    private TextView descriptionTextView;

    private View rootView;
    /**
     * This starts at 1, so a new cell shows the maximized layout fully opaque and the minimized
     * layout fully transparent.
     */
    private float visibilityPercentage = 1;
    private boolean enabled = true;

    private @Nullable UserPreparationField preparationField;

    public FormFieldCell(Context context) {
        super(context);
        this.initialize(context);
    }

    public FormFieldCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize(context);
    }

    public FormFieldCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FormFieldCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initialize(context);
    }

    /**
     * Sets the preparationField.
     * @param preparationField Field to be represented by this cell.
     */
    public void setPreparationField(@Nullable UserPreparationField preparationField) {
        this.preparationField = preparationField;
        this.updateTextOnFields();
    }

    /**
     * Sets the enabled state of the cell (the enable state is default).
     * Normally this is set to true, but it will be greyed out if this is set to false.
     * @param enabled State to be set.
     */
    public void setCellEnabled(boolean enabled) {
        // Only the stored flag and the text alpha change here. The view's own enabled state is
        // left as it is.
        this.enabled = enabled;
        if (enabled) {
            this.leftIconTextView.setAlpha(ALPHA_FOR_MODE_ENABLED);
            this.descriptionTextView.setAlpha(ALPHA_FOR_MODE_ENABLED);
            this.rightIconTextView.setAlpha(ALPHA_FOR_MODE_ENABLED);
        }
        else {
            this.leftIconTextView.setAlpha(ALPHA_FOR_MODE_DISABLED);
            this.descriptionTextView.setAlpha(ALPHA_FOR_MODE_DISABLED);
            this.rightIconTextView.setAlpha(ALPHA_FOR_MODE_DISABLED);
        }
    }

    /**
     * Gets the cell's preparation field.
     * @return Preparation field or null if none is set.
     */
    public @Nullable UserPreparationField getPreparationField() {
        return this.preparationField;
    }

    /**
     * Checks if the cell is enabled or not.
     * @return true if the cell is enabled, false otherwise.
     */
    public boolean isCellEnabled()  {
        return this.enabled;
    }

    private void initialize(Context context) {
        // In the layout editor preview nothing is inflated and no child views are looked up.
        if(this.isInEditMode())
            return;
        // The layout is attached to this cell, so rootView is the cell itself. The references must
        // be found before setupUI uses them.
        rootView = this.inflate(context, R.layout.cell_form_field, this);
        this.getReferences();
        this.setupUI();
    }

    private void getReferences() {
        this.maximizedLayout = (LinearLayout) rootView.findViewById(R.id.FormFieldCell_LayoutForMaxMode);
        this.minimizedLayout = (LinearLayout) rootView.findViewById(R.id.FormFieldCell_LayoutForMinMode);
        this.leftIconTextView = (TextView) rootView.findViewById(R.id.FormFieldCell_LeftIconTextView);
        this.rightIconTextView = (TextView) rootView.findViewById(R.id.FormFieldCell_RightIconTextView);
        this.descriptionTextView = (TextView) rootView.findViewById(R.id.FormFieldCell_DescriptionTextView);
    }

    private void setupUI() {

        // If a font fails to load, the default typeface stays in place.
        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        if (iconFont != null) {
            this.leftIconTextView.setTypeface(iconFont);
            this.rightIconTextView.setTypeface(iconFont);
        }
        Typeface roboto = Util.getFontFromResources(R.raw.roboto_regular);
        if (roboto != null) {
            this.descriptionTextView.setTypeface(roboto);
        }

        // No field is set yet at construction, so this clears the texts and applies the stored
        // percentage.
        this.updateTextOnFields();
        this.updateVisibilityPercentage(visibilityPercentage);
    }

    /**
     * Animates the cell between maximized an minimized mode. (0 means minimized, 1 means maximized).
     * @param percentage Completion of animation between maximized and minimized modes to be set.
     */
    public void updateVisibilityPercentage(float percentage) {
        // The value is clamped to [0, 1] and the two layouts crossfade with alphas that sum to 1.
        // For example, 0.25 gives maximized 0.25 and minimized 0.75, and 1.3 becomes 1.
        this.visibilityPercentage = Math.min(Math.max(0, percentage), 1);
        maximizedLayout.setAlpha(this.visibilityPercentage);
        minimizedLayout.setAlpha(1 - this.visibilityPercentage);
    }

    private void updateTextOnFields() {
        // Clearing the texts on null stops a reused cell from showing the previous field's text.
        if (this.preparationField == null) {
            leftIconTextView.setText("");
            rightIconTextView.setText("");
            descriptionTextView.setText("");
        } else {
            // Both icons show the same character, taken from the field type.
            leftIconTextView.setText(preparationField.getType().getIconCharachter());
            rightIconTextView.setText(preparationField.getType().getIconCharachter());
            String descriptionText = preparationField.getType().getDescription();
            // Only a CUSTOM field with a non-empty name shows that name. Every other field shows
            // its type description.
            if (preparationField.getType() == Field.FieldType.CUSTOM && preparationField.getName() != null && !preparationField.getName().isEmpty())
                descriptionText = preparationField.getName();
            descriptionTextView.setText(descriptionText);
        }
    }

}
