/*
 * Renders one template filter as a row: the filter's toString text as the label, a color strip
 * whose color resource comes from TemplateViewModel.backgroundColorForTemplateFilter, and a
 * selection icon. Fonts may be injected by TemplateFilterAdapter or, when absent, loaded in
 * setupUI. Every constructor inflates cell_template_filter through initialize, and setFilter may
 * be called again to rebind a recycled cell.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.add_from_templates;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.preparation.TemplateViewModel;
import com.renbedex.sdk.utility.Util;

/**
 * Custom class for displaying template filter cells.
 */
public class TemplateFilterCell extends LinearLayout {

    private TextView label;             // TextView for the label of the cell
    private TextView icon;              // TextView for the selection icon
    private View     colorView;         // View for the coloring of the filter

    private Typeface roboto;            // Roboto font used in TextViews
    private Typeface iconFont;          // Font used for the selection icon


    //-------------------------------------------------------------------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------------------------------------------------------------------

    public TemplateFilterCell(Context context, Typeface roboto, Typeface iconFont) {
        // super must run first, so the fonts are stored after it but before initialize, which lets
        // setupUI use them instead of loading its own.
        super(context);
        this.roboto = roboto;
        this.iconFont = iconFont;
        initialize(context);
    }

    public TemplateFilterCell(Context context) {
        super(context);
        // The fonts are null here, so setupUI loads both from resources.
        initialize(context);
    }

    public TemplateFilterCell(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TemplateFilterCell(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(21)
    public TemplateFilterCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }


    //-------------------------------------------------------------------------------------------------------------------------------------
    // Initialization
    //-------------------------------------------------------------------------------------------------------------------------------------

    private void initialize(Context context) {
        // Unlike the other views here, there is no edit-mode check, so inflation and font loading
        // also run in a layout preview.
        getReferences(context);
        setupUI();
    }

    private void getReferences(Context context) {
        // Inflating with this as root places the row content inside this LinearLayout.
        View view = inflate(context, R.layout.cell_template_filter, this);

        label     = (TextView)view.findViewById(R.id.templateFilterCell_label);
        icon      = (TextView)view.findViewById(R.id.templateFilterCell_markedIcon);
        colorView = view.findViewById(R.id.templateFilterCell_colorView);
    }

    private void setupUI() {
        // Fall back to the default fonts if none were given
        if (roboto == null) {
            roboto = Util.getFontFromResources(R.raw.roboto_regular);
        }
        if (iconFont == null) {
            iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        }

        label.setTypeface(roboto);
        icon.setTypeface(iconFont);
    }


    //-------------------------------------------------------------------------------------------------------------------------------------
    // Setters/Getters
    //-------------------------------------------------------------------------------------------------------------------------------------

    void setFilter(Template.TemplateFilter filter, boolean selected) {
        label.setText(filter.toString());

        // The helper yields a color resource id, which ContextCompat resolves to an actual color
        // value.
        int colorToSet = ContextCompat.getColor(getContext(),
                TemplateViewModel.backgroundColorForTemplateFilter(filter));
        colorView.setBackgroundColor(colorToSet);

        // INVISIBLE rather than GONE keeps the icon's space, so labels and color strips line up
        // whether or not a row is selected.
        int visibility = (selected ? View.VISIBLE : View.INVISIBLE);
        icon.setVisibility(visibility);
    }
}
