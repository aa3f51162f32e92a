/*
 * Shows one Template as a list row: its name, signer emails, a colored tag naming its filter, and
 * either a download button or the date and time of its last local update. setTemplate fills the
 * row through populateUIForTemplate, while setPosition records the row index that click callbacks
 * need. Taps on the download button report the position as a download tag, and taps on the info or
 * date blocks report the held template. Both go to a TemplateCellListener held only through a
 * WeakReference, and nothing is sent until a non-negative position has been set.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.add_from_templates;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.utility.Util;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Custom class for displaying Template List Cells.
 */
public class TemplateCell extends LinearLayout implements View.OnClickListener {

    /**
     * Callbacks a list controller implements to learn which row's template was picked or which row
     * asked for a download; the int passed to the download callback is the row position.
     */
    interface TemplateCellListener {
        void templateCell_didSelectTemplate(Template template, TemplateCell templateCell);
        void templateCell_didSelectDownload(int downloadTag, TemplateCell templateCell);
    }

    private TextView        templateNameTextView;
    private TextView        signerEmailsTextView;
    private Button          downloadButton;
    private LinearLayout    downloadDateTimeBlock;
    private LinearLayout    templateInfoBlock;
    private TextView        dateTextView;
    private TextView        timeTextView;
    private View            filterView;
    private TextView        filterNameTextView;
    /**
     * Held weakly so the cell does not keep its controller alive; once the referent is gone, taps
     * are silently dropped.
     */
    private WeakReference<TemplateCellListener> listener;

    private Template template;
    /**
     * Starts at -1, meaning no row yet. downloadBtnAction and cellTapAction send nothing while it
     * stays negative, so setPosition must run before clicks are reported.
     */
    private int      position = -1;


    //-------------------------------------------------------------------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------------------------------------------------------------------

    public TemplateCell(Context context) {
        super(context);
        initialize(context);
    }

    public TemplateCell(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TemplateCell(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Needs API 21, where the four-argument LinearLayout constructor exists; like the other
     * constructors it ends in initialize.
     */
    @TargetApi(21)
    public TemplateCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }


    //-------------------------------------------------------------------------------------------------------------------------------------
    // Initialization
    //-------------------------------------------------------------------------------------------------------------------------------------

    private void initialize(Context context) {
        //Do not modify UI components in Design view
        if (isInEditMode()) return;

        // Inflation must come first, since setupListeners and setupUI use the views found here; in
        // edit mode the early return leaves all view fields null.
        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context) {
        // Inflating with this as root attaches the cell_template content under this LinearLayout,
        // so the returned view is the cell itself.
        View view = inflate(context, R.layout.cell_template, this);

        templateNameTextView  = (TextView)view.findViewById(R.id.templateCell_templateNameTextView);
        signerEmailsTextView  = (TextView)view.findViewById(R.id.templateCell_templateEmailsTextView);
        downloadButton        = (Button)  view.findViewById(R.id.templateCell_downloadButton);
        downloadDateTimeBlock = (LinearLayout) view.findViewById(R.id.templateCell_downloadDateTimeBlock);
        templateInfoBlock     = (LinearLayout)view.findViewById(R.id.templateCell_templateInfoBlock);
        dateTextView          = (TextView)    view.findViewById(R.id.templateCell_downloadDateTextView);
        timeTextView          = (TextView)    view.findViewById(R.id.templateCell_downloadTimeTextView);

        filterView            = view.findViewById(R.id.templateCell_templateFilterView);
        filterNameTextView    = (TextView)    view.findViewById(R.id.templateCell_templateFilterNameTextView);
    }

    private void setupListeners() {
        downloadButton.setOnClickListener(this);
        // Both the info block and the date/time block count as a tap on the cell, so either part
        // of the row selects the template.
        templateInfoBlock.setOnClickListener(this);
        downloadDateTimeBlock.setOnClickListener(this);
    }

    private void setupUI() {
        // Hidden until setDateTime receives a date, so a row without one shows no empty date
        // block.
        downloadDateTimeBlock.setVisibility(View.GONE);

        Typeface roboto = Util.getFontFromResources(R.raw.roboto_regular);
        Typeface iconsFont = Util.getFontFromResources(R.raw.ios_esl_font);

        // Fonts are optional; when loading returns null, the text keeps its default typeface.
        if (roboto != null) {
            templateNameTextView.setTypeface(roboto);
            signerEmailsTextView.setTypeface(roboto);
            dateTextView.setTypeface(roboto);
            timeTextView.setTypeface(roboto);
        }

        if (iconsFont != null) {
            downloadButton.setTypeface(iconsFont);
        }
    }

    private void populateUIForTemplate(Template template) {
        templateNameTextView.setText(template.getName());
        signerEmailsTextView.setText(template.getSignerEmails());

        // setFilter runs before setDateTime on purpose: setFilter may show the download button,
        // and a non-null update date then hides it again in favour of the date block.
        setFilter(template.isMine(), template.isShared(), template.isCached());
        setDateTime(template.getLastLocalUpdate());
    }


    //-------------------------------------------------------------------------------------------------------------------------------------
    // Setters/Getters
    //-------------------------------------------------------------------------------------------------------------------------------------

    public void setTemplate(Template template) {
        this.template = template;
        populateUIForTemplate(template);
    }

    public void setListener(TemplateCellListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * The checks run in order and each later match overrides an earlier one, so precedence is
     * cached, then shared, then mine, then all. For example, isMine true and isCached true give
     * the offline color and name, and the download button stays gone.
     */
    private void setFilter(boolean isMine, boolean isShared, boolean isCached) {
        int color = ContextCompat.getColor(getContext(), R.color.templates_all);
        String filterName = getContext().getResources().getString(R.string.template_filter_all);

        if (isMine) {
            color = ContextCompat.getColor(getContext(), R.color.templates_mine);
            filterName = getContext().getResources().getString(R.string.template_filter_mine);
        }
        if (isShared) {
            color = ContextCompat.getColor(getContext(), R.color.templates_shared);
            filterName = getContext().getResources().getString(R.string.template_filter_shared);
        }
        if (isCached) {
            color = ContextCompat.getColor(getContext(), R.color.templates_offline);
            filterName = getContext().getResources().getString(R.string.template_filter_offline);
        }

        filterNameTextView.setText(filterName);
        filterView.setBackgroundColor(color);

        //Download button only shown for own templates that aren't cached yet
        int downloadButtonVisibility = (isMine && !isCached) ? View.VISIBLE : View.GONE;
        downloadButton.setVisibility(downloadButtonVisibility);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private void setDateTime(Date date) {
        if (date != null) {
            // The patterns give a four-digit year with a two-digit month and day, and a 24-hour
            // hour:minute time; Locale.US fixes the digits and format regardless of device locale.
            // New formatters are built on each call.
            String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
            String timeString = new SimpleDateFormat("HH:mm", Locale.US).format(date);
            setDateTime(dateString, timeString);
        } else {
            // Without a date, the download button is left as setFilter set it.
            downloadDateTimeBlock.setVisibility(View.GONE);
        }
    }

    public void setDateTime(String date, String time) {
        // Both strings are required; if either is null, nothing changes, including the download
        // button's visibility.
        if ((date == null) || (time == null)) return;

        // A shown date replaces the download button, even for an own template that setFilter would
        // have offered for download.
        downloadButton.setVisibility(View.GONE);
        downloadDateTimeBlock.setVisibility(View.VISIBLE);

        dateTextView.setText(date);
        timeTextView.setText(time);
    }

    public int getPosition() {
        return position;
    }

    public Template getTemplate() {
        return template;
    }


    //-------------------------------------------------------------------------------------------------------------------------------------
    // OnClick
    //-------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        // These are independent ifs, but the three ids differ, so one click triggers at most one
        // action.
        if (view.getId() == R.id.templateCell_downloadButton) {
            downloadBtnAction();
        }

        if ((view.getId() == R.id.templateCell_downloadDateTimeBlock) ||
            (view.getId() == R.id.templateCell_templateInfoBlock)) {

            cellTapAction();
        }
    }

    private void downloadBtnAction() {
        //Delegate download to controller
        if ((getPosition() >= 0) && (listener != null) && (listener.get() != null)) {
            // The position doubles as the download tag, letting the controller find the row that
            // asked.
            listener.get().templateCell_didSelectDownload(getPosition(), this);
        }
    }

    private void cellTapAction() {
        //Send chosen template to controller
        if ((getPosition() >= 0) && (listener != null) && (listener.get() != null)) {
            // The template sent is whatever setTemplate last stored; it is null if only the
            // position was set.
            listener.get().templateCell_didSelectTemplate(template, this);
        }
    }
}
