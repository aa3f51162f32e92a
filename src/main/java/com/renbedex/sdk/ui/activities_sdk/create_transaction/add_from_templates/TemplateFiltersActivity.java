package com.renbedex.sdk.ui.activities_sdk.create_transaction.add_from_templates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.renbedex.sdk.R;

/**
 * This activity is used to select a filter for the templates displayed in the {@link CreateFromTemplatesActivity}
 * from which this Activity is called.
 *
 * The chosen filter index is returned via the intent.extraData object whose value is an integer
 * corresponding to the index of the chosen filter.
 */
public class TemplateFiltersActivity extends AppCompatActivity implements TemplateFiltersView.TemplateFiltersViewListener {

    /**
     * Key in which the chosen template index is stored in the intent.extraData that is returned to the calling Activity.
     * The associated value is an {@link Integer}.
     */
    public static final String CHOSEN_TEMPLATE_FILTER_INDEX_KEY = "com.vasco.renbeDex.android.sdk.templateFiltersActivity.chosenTemplateIndex.key";


    /**
     * Key in which the current template index is stored in the intent.extraData sent by the calling Activity.
     * The associated value is an {@link Integer}.
     */
    public static final String CURRENT_TEMPLATE_FILTER_INDEX_KEY = "com.vasco.renbeDex.android.sdk.templateFiltersActivity.currentTemplateIndex.key";

    private TemplateFiltersView filtersView;


    //-------------------------------------------------------------------------------------------------------------------------------------------------------
    // Activity lifecycle
    //-------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_filters);

        getReferences();
        setupListeners();
        // Must run after getReferences, because it sets the selected index on filtersView.
        extractIntentInfo();
    }

    @Override
    public void onBackPressed() {
        navigateToPreviousActivity(null);
    }

    private void getReferences() {
        filtersView = (TemplateFiltersView)findViewById(R.id.templateFiltersActivity_view);
    }

    private void setupListeners() {
        filtersView.setListener(this);
    }

    private void extractIntentInfo() {
        Intent intentReceived = getIntent();
        Bundle data = intentReceived.getExtras();

        // Without extras, the screen closes right away with RESULT_CANCELED.
        if (data == null) {
            navigateToPreviousActivity(null);
            return;
        }

        // Without this key, setSelectedFilterIndex is never called, so no adapter is set and the
        // list shows no filters.
        if (data.containsKey(CURRENT_TEMPLATE_FILTER_INDEX_KEY)) {
            filtersView.setSelectedFilterIndex(data.getInt(CURRENT_TEMPLATE_FILTER_INDEX_KEY));
        }
    }

    private void navigateToPreviousActivity(@Nullable Integer chosenFilterIndex) {
        // The index is boxed so that null can mean cancel. A chosen index of 0 is still a valid
        // RESULT_OK.
        int resultCode = (chosenFilterIndex == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
        Intent returnIntent = new Intent();

        if (chosenFilterIndex != null) returnIntent.putExtra(CHOSEN_TEMPLATE_FILTER_INDEX_KEY, chosenFilterIndex);

        setResult(resultCode, returnIntent);
        finish();
    }


    //-------------------------------------------------------------------------------------------------------------------------------------------------------
    // TemplateFiltersViewListener
    //-------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void templateFiltersView_closeButtonAction(TemplateFiltersView view) {
        navigateToPreviousActivity(null);
    }

    @Override
    public void templateFiltersView_didChooseFilter(int selectedTemplateFilterIndex, TemplateFiltersView view) {
        // The index is a position in TemplateViewModel.filters, as used by TemplateFilterAdapter.
        navigateToPreviousActivity(selectedTemplateFilterIndex);
    }
}
