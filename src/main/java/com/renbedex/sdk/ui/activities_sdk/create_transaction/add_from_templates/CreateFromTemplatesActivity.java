/*
 * Hosts an AddFromTemplatesView and acts as its listener, turning the view's events into activity
 * results. Closing, pressing back or choosing a template all end in navigateToPreviousActivity.
 * That returns RESULT_CANCELED with no extra, or RESULT_OK with the template under
 * CHOSEN_TEMPLATE_KEY. A filter request instead launches TemplateFiltersActivity for a result,
 * passing the current index, and the index it returns is handed to the view's refreshView.
 * onCreate must find the view before registering the listener, because setupListeners calls into
 * the field that getReferences fills.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.add_from_templates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;
import com.renbedex.sdk.datamodel.manage.Template;

/**
 * This activity is used to add transactions from downloaded templates.
 * <p>
 * The template to be used is returned to the calling activity.
 * <p>
 * The template is returned in the Intent.extraData as a {@link Template} object, stored in the
 * {@link #CHOSEN_TEMPLATE_KEY} constant.
 */
public class CreateFromTemplatesActivity extends AppCompatActivity implements AddFromTemplatesView.AddFromTemplatesViewListener {

    /**
     * Request code that lets onActivityResult tell the filter screen's result apart from any other
     * result delivered to this activity.
     */
    private final int REQUEST_CHOOSE_FILTER = 12001;
    /**
     * Key in which the chosen template ({@link Template} object) is stored in the
     * Intent.extraData that is returned to the calling activity.
     */
    public final static String CHOSEN_TEMPLATE_KEY = "com.vasco.renbeDex.android.sdk.addFromTemplatesActivity.chosenTemplate.key";

    /**
     * Found in onCreate from the inflated layout; every route from a result back into the UI, such
     * as refreshView, goes through this field.
     */
    private AddFromTemplatesView templatesView;


    // ----------------------------------------------------------------------------------
    // Activity events
    // ----------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_from_templates);

        getReferences();
        setupListeners();
    }

    @Override
    public void onBackPressed() {
        // Back is handled like the close button, so the caller receives RESULT_CANCELED and an
        // Intent with no template extra.
        navigateToPreviousActivity(null);
    }

    private void getReferences() {
        templatesView = (AddFromTemplatesView)findViewById(R.id.createFromTemplateActivity_view);
    }

    private void setupListeners() {
        templatesView.setListener(this);
    }


    // ----------------------------------------------------------------------------------
    // Navigation
    // ----------------------------------------------------------------------------------

    private void navigateToPreviousActivity(@Nullable Template chosenTemplate) {
        // A null template is how every cancel path reaches here, so the result code comes from it:
        // null gives RESULT_CANCELED, any template gives RESULT_OK.
        int resultCode = (chosenTemplate == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
        Intent data = new Intent();

        if (chosenTemplate != null) data.putExtra(CHOSEN_TEMPLATE_KEY, chosenTemplate);

        // The result is set before finish so that the caller's onActivityResult receives it.
        setResult(resultCode, data);
        finish();
    }

    private void navigateToFiltersActivity(int currentFilterIndex) {
        Intent intent = new Intent(this, TemplateFiltersActivity.class);
        intent.putExtra(TemplateFiltersActivity.CURRENT_TEMPLATE_FILTER_INDEX_KEY, currentFilterIndex);
        startActivityForResult(intent, REQUEST_CHOOSE_FILTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQUEST_CHOOSE_FILTER) return;           // Not the result of TemplateFiltersActivity
        if (resultCode != Activity.RESULT_OK) return;               // TemplateFiltersActivity failed or was cancelled

        Bundle bundle = data.getExtras();
        if (bundle == null) return;

        // The value is the list position that TemplateFiltersView reported for the tapped filter.
        // It is passed unchanged to refreshView, and a missing key leaves the view as it was.
        if (bundle.containsKey(TemplateFiltersActivity.CHOSEN_TEMPLATE_FILTER_INDEX_KEY)) {
            final int index = bundle.getInt(TemplateFiltersActivity.CHOSEN_TEMPLATE_FILTER_INDEX_KEY);
            templatesView.refreshView(index);
        }
    }


    // ----------------------------------------------------------------------------------
    // AddFromTemplatesViewListener
    // ----------------------------------------------------------------------------------

    @Override
    public void addFromTemplates_closeButtonTapped(AddFromTemplatesView templatesView) {
        navigateToPreviousActivity(null);
    }

    @Override
    public void addFromTemplates_navigationToFiltersScreenRequested(AddFromTemplatesView templatesView, int currentFilterIndex) {
        // The view supplies its current filter index so the filter screen can open with that
        // filter marked as selected.
        navigateToFiltersActivity(currentFilterIndex);
    }

    @Override
    public void addFromTemplates_didChooseTemplate(AddFromTemplatesView templatesView, Template template) {
        navigateToPreviousActivity(template);
    }
}
