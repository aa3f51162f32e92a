/*
 * A filter row that shows the filter's name, a colour swatch, and a marker icon that is visible
 * only for the selected filter. Every constructor inflates the row layout and looks up the three
 * views. The font-taking constructor, which FiltersListAdapter uses, also applies the fonts. The
 * two initialize overloads fill the row for a transaction filter or a template filter.
 */
package com.renbedex.app.user_interface.transactions_list;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.app.R;
import com.renbedex.app.utility.Util;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.datamodel.manage.Transaction;

public class FiltersCell extends LinearLayout
{

    //region ================ Private fields ================

    private TextView label;
    private TextView icon;
    private View colorView;

    //endregion


    //region ================ Lifecycle ================

    public FiltersCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public FiltersCell(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView(context);
    }

    /**
     * Only this constructor sets typefaces; rows built from XML keep the layout's fonts.
     */
    public FiltersCell(Context context, Typeface labelFont, Typeface iconFont) {
        super(context);
        initializeView(context);

        icon.setTypeface(iconFont);
        label.setTypeface(labelFont);
    }


    @TargetApi(21)
    public FiltersCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeView(context);
    }

    private void initializeView(Context context) {
        View view = inflate(context, R.layout.cell_transactions_filter, this);

        label = (TextView)view.findViewById(R.id.transactionFilterCell_label);
        icon = (TextView)view.findViewById(R.id.transactionFilterCell_markedIcon);
        colorView = view.findViewById(R.id.transactionFilterCell_colorView);
    }

    //endregion

    void initialize(Transaction.TransactionFilter transactionFilter, boolean selected) {
        // The label shows the enum's toString text directly.
        label.setText(transactionFilter.toString());

        // Util returns a colour resource id, which is resolved here against the current theme's
        // context.
        int color = ContextCompat.getColor(getContext(), Util.backgroundColorForTransactionFilter(transactionFilter));
        colorView.setBackgroundColor(color);

        if ( selected ) {
            icon.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so labels line up in selected and
            // unselected rows.
            icon.setVisibility(INVISIBLE);
        }
    }

    public void initialize(Template.TemplateFilter templateFilter, boolean selected) {
        label.setText(templateFilter.toString());

        // Any filter value outside the three known ones falls back to the shared-templates colour.
        int color = ContextCompat.getColor(getContext(), TemplatesManager.backgroundColorForTemplateFilter(templateFilter));
        colorView.setBackgroundColor(color);

        if ( selected ) {
            icon.setVisibility(VISIBLE);
        } else {
            icon.setVisibility(INVISIBLE);
        }
    }

}
