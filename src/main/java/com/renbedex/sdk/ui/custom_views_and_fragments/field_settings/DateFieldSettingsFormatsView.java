/*
 * Shows a fixed list of four date patterns in a ListView, with the current one marked through a
 * DateFieldFormatsAdapter, and reports taps back through a listener. Construction inflates the
 * layout, wires the close button and the list, and applies fonts, but the list stays empty until
 * refreshPatternList is first called, which creates the adapter. Later refreshes only hand the
 * adapter the current pattern and redraw, so a caller must call setCurrentPattern before
 * refreshPatternList for a new value to show. A row tap stores that row's pattern, refreshes the
 * list, then passes the pattern to the listener.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.field_settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;

@Keep
public class DateFieldSettingsFormatsView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Callbacks for the two user actions; each passes this view so one listener can serve several
     * instances.
     */
    @Keep
    public interface DateFieldSettingsFormatsViewListener {
        void dateFieldSettingsFormatsView_userDidTapCloseButton(DateFieldSettingsFormatsView view);
        void dateFieldSettingsFormatsView_userDidSelectDateFormat(String pattern, DateFieldSettingsFormatsView view);
    }

    private ListView formatListView;
    private Button closeButton;
    private DateFieldSettingsFormatsViewListener listener;
    private TextView titleTextView;

    /**
     * The selectable patterns in row order; onItemClick relies on a row position being a valid
     * index into this list.
     */
    private ArrayList<String> patterns;
    /**
     * Matches the first entry, so that row is marked if no other pattern is set before the first
     * refresh.
     */
    private String currentPattern = "YYYY-MM-DD";
    private DateFieldFormatsAdapter adapter;

    public DateFieldSettingsFormatsView(Context context)
    {
        super(context);
        initialize(context);
    }

    public DateFieldSettingsFormatsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public DateFieldSettingsFormatsView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DateFieldSettingsFormatsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    public void setListener(DateFieldSettingsFormatsViewListener listener)
    {
        this.listener = listener;
    }

    /**
     * Only stores the value; an adapter that already exists keeps its old pattern until
     * refreshPatternList runs.
     */
    public void setCurrentPattern(String currentPattern)
    {
        this.currentPattern = currentPattern;
    }

    private void initialize(Context context)
    {
        // ignore if in editor
        if(isInEditMode())
            return;

        // Reached only outside the layout editor; in edit mode initialize returns first, leaving
        // patterns and every view field null.
        populateDateFormatsArray();

        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context)
    {
        // Passing this as the root attaches the inflated layout to this LinearLayout, so the
        // lookups below search this view's own children.
        View view = inflate(context, R.layout.view_date_field_settings_formats, this);
        closeButton = (Button) view.findViewById(R.id.dateSettingsFormatsView_closeButton);
        formatListView = (ListView) view.findViewById(R.id.dateSettingsFormatsView_formatListView);
        titleTextView = (TextView) view.findViewById(R.id.dateSettingsFormatsView_titleTextView);
    }

    private void setupListeners()
    {
        closeButton.setOnClickListener(this);
        formatListView.setOnItemClickListener(this);
    }

    private void setupUI()
    {
        // renbedex icons font
        Typeface _iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        // A font that fails to load is skipped and the button keeps its default typeface.
        if(_iconFont != null)
        {
            closeButton.setTypeface(_iconFont);
        }

        // fields font
        Typeface _fieldsTypeface = Util.getFontFromResources(R.raw.roboto_regular);
        if(_fieldsTypeface != null)
        {
            titleTextView.setTypeface(_fieldsTypeface);
        }
    }

    private void populateDateFormatsArray()
    {
        patterns = new ArrayList<>();
        patterns.add("YYYY-MM-DD");
        patterns.add("YYYY-DD-MM");
        patterns.add("MM-DD-YYYY");
        patterns.add("DD-MM-YYYY");
    }

    public void refreshPatternList()
    {
        if(adapter == null)
        {
            // Created lazily on the first call, so the ListView has no adapter and shows no rows
            // before it.
            adapter = new DateFieldFormatsAdapter(patterns, currentPattern, getContext());
            formatListView.setAdapter(adapter);
        }
        else
        {
            adapter.setCurrentPattern(currentPattern);
            adapter.notifyDataSetChanged();
        }
    }



    // region Listeners
    //========================================================================
    // Listeners
    //========================================================================

    @Override
    public void onClick(View v)
    {
        // Only the close button is registered with this listener, but the id check keeps other
        // views from firing the callback.
        if(v.getId() == R.id.dateSettingsFormatsView_closeButton)
        {
            if(listener != null)
            {
                listener.dateFieldSettingsFormatsView_userDidTapCloseButton(this);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position indexes the same list the adapter was built from; tapping the third row stores
        // "MM-DD-YYYY".
        currentPattern = patterns.get(position);

        // Refreshing before the callback means the list already shows the new mark while the
        // listener runs.
        refreshPatternList();
        if(listener != null)
        {
            listener.dateFieldSettingsFormatsView_userDidSelectDateFormat(patterns.get(position), this);
        }
    }

    //endregion
}
