/*
 * Shows a list of group names with one marked as current, and lets the user either tap a row or
 * type a new name to choose a group. Both paths set currentGroup, refresh the list through
 * updateListView and then report the choice to the listener. A new instance holds a single group,
 * the DEFAULT string resource, already selected. Callers are expected to call setGroups and
 * setCurrentGroup and then updateListView. The list adapter is built on the first refresh that
 * finds groups, and later refreshes reuse it. The close button only forwards the tap to the
 * listener.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.field_settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbedex.sdk.R;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;

@Keep
public class RadioSettingsGroupsView extends LinearLayout implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

    /**
     * setGroups stores the caller's list reference and addGroupFromTextView appends to it
     * directly, so names the user types also appear in the caller's list.
     */
    private ArrayList<String> groups;
    private RadioGroupsAdapter adapter;
    /**
     * Null or empty is replaced by the DEFAULT string on the next updateListView.
     */
    private String currentGroup;

    private Button closeButton;
    private ListView groupListView;
    private LinearLayout backgroundView;
    private EditText groupNameTextField;
    private TextView titleTextView;
    private TextView detailsTextView;
    private TextView requiredFieldsTextView;

    @Nullable private RadioSettingsGroupsViewListener listener;

    public void setListener(@Nullable RadioSettingsGroupsViewListener listener) {
        this.listener = listener;
    }

    /**
     * Does not refresh the list; call updateListView afterwards to show the new names.
     */
    public void setGroups(ArrayList<String> groups) {
        this.groups = groups;
    }

    public void setCurrentGroup(String currentGroup) {
        this.currentGroup = currentGroup;
    }

    public ArrayList<String> getGroups() {
        return groups;
    }

    public RadioSettingsGroupsView(Context context) {
        super(context);
        initialize(context);
    }

    public RadioSettingsGroupsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public RadioSettingsGroupsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RadioSettingsGroupsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * In edit mode nothing is inflated and every view field stays null. getReferences must run
     * before setupListeners and setupUI, because both dereference the views it finds.
     */
    private void initialize(Context context) {
        if (isInEditMode()) {
            // return early if the layout is being edited in a designer
            return;
        }

        // Start with only the default group, selected
        groups = new ArrayList<>();
        groups.add(getContext().getResources().getString(R.string.DEFAULT));
        currentGroup = getContext().getResources().getString(R.string.DEFAULT);

        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context) {
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout.
        View parentView = inflate(context, R.layout.view_radio_settings_groups, this);

        closeButton = (Button) parentView.findViewById(R.id.RadioSettings_Groups_CloseButton);
        groupListView = (ListView) parentView.findViewById(R.id.RadioSettings_Groups_GroupNameListView);
        backgroundView = (LinearLayout) parentView.findViewById(R.id.RadioSettings_Groups_backgroundView);
        groupNameTextField = (EditText) parentView.findViewById(R.id.RadioSettings_Groups_GroupNameTextField);
        titleTextView = (TextView) parentView.findViewById(R.id.RadioSettings_Groups_titleTextView);
        detailsTextView = (TextView) parentView.findViewById(R.id.RadioSettings_Groups_detailsTextView);
        requiredFieldsTextView = (TextView) parentView.findViewById(R.id.RadioSettings_Groups_requiredFieldsTextView);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        groupNameTextField.setOnEditorActionListener(this);
    }

    /**
     * Util may return null for either font, in which case the affected views keep their default
     * typeface.
     */
    private void setupUI() {
        Typeface renbedexTypeface = Util.getFontFromResources(R.raw.ios_esl_font);
        if (renbedexTypeface != null) {
            closeButton.setTypeface(renbedexTypeface);
        }

        Typeface robotoTypeface = Util.getFontFromResources(R.raw.roboto_regular);
        if (robotoTypeface != null) {
            titleTextView.setTypeface(robotoTypeface);
            detailsTextView.setTypeface(robotoTypeface);
            requiredFieldsTextView.setTypeface(robotoTypeface);
            groupNameTextField.setTypeface(robotoTypeface);
        }
    }

    /**
     * Returns early when there are no groups, leaving the list as it was. The first call that
     * finds groups creates the adapter and registers the row click handler, so row taps are
     * handled only after that call. Later calls only push the new current group and ask the list
     * to redraw.
     */
    public void updateListView() {

        if (groups == null || groups.size() == 0) {
            return;
        }
        if (currentGroup == null || currentGroup.isEmpty()) {
            currentGroup = getContext().getResources().getString(R.string.DEFAULT);
        }

        if (adapter == null) {
            adapter = new RadioGroupsAdapter(groups, currentGroup, getContext());
            groupListView.setAdapter(adapter);
            groupListView.setOnItemClickListener(this);

        } else {
            adapter.setCurrentGroup(currentGroup);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The typed name is trimmed and blank input is ignored. A name already in the list is not
     * added again but is still selected, so typing " Team A " when "Team A" exists just selects
     * "Team A". The field is cleared before the listener is told about the choice.
     */
    private void addGroupFromTextView() {
        if (groupNameTextField.getText() == null || groupNameTextField.getText().toString().trim().isEmpty()) {
            return;
        }
        if (!groups.contains(groupNameTextField.getText().toString().trim())) {
            groups.add(groupNameTextField.getText().toString().trim());
        }
        currentGroup = groupNameTextField.getText().toString().trim();
        updateListView();
        groupNameTextField.setText("");

        if (listener != null) {
            listener.radioSettingsGroupsView_userDidSelectGroup(currentGroup, this);
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.RadioSettings_Groups_CloseButton) {
            if (listener != null) {
                listener.radioSettingsGroupsView_userDidTapCloseButton(this);
            }
        }
        else if (view.getId() == R.id.RadioSettings_Groups_backgroundView) {
            // Tapping outside the field hides the keyboard and commits whatever was typed, so
            // leaving the field also adds the group.
            Util.hideSoftKeyboard(this);
            addGroupFromTextView();
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        // Done behaves like a background tap; returning true consumes the action, and any other
        // action returns false so the system handles it.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Util.hideSoftKeyboard(this);
            addGroupFromTextView();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // The name is read from groups at the tapped position, and the refresh then moves the
        // selection mark to it.
        currentGroup = groups.get(index);
        updateListView();

        if (listener != null) {
            listener.radioSettingsGroupsView_userDidSelectGroup(currentGroup, this);
        }
    }

    // Callback/listener interface
    @Keep
    public interface RadioSettingsGroupsViewListener {
        void radioSettingsGroupsView_userDidSelectGroup(@Nullable String groupName, RadioSettingsGroupsView sender);
        void radioSettingsGroupsView_userDidTapCloseButton(RadioSettingsGroupsView sender);
    }
}
