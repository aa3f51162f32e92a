/*
 * Hosts a screen that lists templates for a chosen filter, fades the list in or out depending on
 * what a load returns, and shows a hint text in its place. Setting a filter triggers a load
 * through TemplatesManager, which reports back to this view through the list success and failure
 * callbacks. Touches are hit-tested against the list rows so that only one swipeable cell is open
 * at a time. Row actions delete a local copy or download a template, and the download uses the
 * dialog layer to show a spinner or an error before the list reloads.
 */
package com.renbedex.app.user_interface.manage_templates;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbedex.app.AnalyticsTracker;
import com.renbedex.app.R;
import com.renbedex.app.user_interface.transactions_list.TemplatesManager;
import com.renbedex.sdk.TemplateDownloadListener;
import com.renbedex.sdk.TemplateListListener;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.DialogLayerView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.Util;

import java.util.ArrayList;

public class ManageTemplatesView extends FrameLayout implements ManageTemplateCell.ManageTemplateCellListener, TemplateListListener, DialogLayerView.DialogLayerViewListener {

    /**
     * Fade duration in milliseconds, passed to ViewPropertyAnimator for both the show and the hide
     * animations.
     */
    private final long ANIMATION_DURATION = 300;

    private TextView templateIcon;
    private TextView hintTextView;
    private ListView listView;
    private DialogLayerView dialogLayerView;
    private @Nullable
    ManageTemplateAdapter adapter;
    /**
     * Stays null until the first setTemplateFilter call, so nothing is loaded before a filter is
     * given.
     */
    private @Nullable Template.TemplateFilter templateFilter = null;

    public ManageTemplatesView(@NonNull Context context) {
        super(context);

        initialize(context);
    }

    public ManageTemplatesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public ManageTemplatesView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ManageTemplatesView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize(context);
    }

    /**
     * Reloads only when the filter changes. On the first call the stored filter is null, so the
     * list always loads.
     */
    public void setTemplateFilter(Template.TemplateFilter templateFilter) {
        if (this.templateFilter == null
                || !templateFilter.equals(this.templateFilter)) {
            this.templateFilter = templateFilter;
            loadTemplateList();
        }
    }

    public @Nullable Template.TemplateFilter getTemplateFilter() {
        return templateFilter;
    }

    // methods

    private void initialize(Context context) {
        // Returns before inflating in the layout editor, which leaves an empty frame there.
        if (isInEditMode()) {
            return;
        }

        // Must run first because setupListeners and setupUI dereference the fields it assigns.
        getReferences(context);
        setupListeners();
        setupUI();
    }

    private void getReferences(Context context) {
        // Passing this as the root attaches the inflated layout to this frame, so the returned
        // view is this view and the lookups search its children.
        View view = View.inflate(context, R.layout.view_manage_templates, this);
        templateIcon = (TextView) view.findViewById(R.id.templatesManageView_icon);
        hintTextView = (TextView) view.findViewById(R.id.templatesManageView_hintTextView);
        listView = (ListView) view.findViewById(R.id.templatesManageView_listView);
        dialogLayerView = (DialogLayerView) view.findViewById(R.id.templatesManageView_dialogLayerView);
    }

    private void setupListeners() {
        dialogLayerView.setListener(this);
    }

    private void setupUI() {
        // Each font is applied only when it loads; a null result keeps the default typeface.
        Typeface font = Util.getFontFromResources(R.raw.ios_esl_font);
        if (font != null) {
            templateIcon.setTypeface(font);
        }

        font = Util.getFontFromResources(R.raw.roboto_regular);
        if (font != null) {
            hintTextView.setTypeface(font);
        }

        // Starts with the list faded out and the dialog layer dismissed, with no animation. The
        // first non-empty load then fades the list in from the success callback.
        hideListViewAnimated(false,null);
        dialogLayerView.buildOutAnimated(false, null);
    }

    private void loadTemplateList() {
        // The hint shows a loading message until one of the list callbacks replaces it with the
        // empty-folder or error text.
        hintTextView.setText(getContext().getString(R.string.loading));
        // This view is passed as the listener, so the result arrives in
        // downloadingTemplateListSucceeded or downloadingTemplateListFailed.
        TemplatesManager.getTemplates(templateFilter, 0, 999, this);
    }


    private void showListViewAnimated(boolean animated, @Nullable final Runnable completion) {
        final Runnable showAction = new Runnable() {
            @Override
            public void run() {
                listView.setAlpha(1.0f);
                if (completion != null) {
                    completion.run();
                }
            }
        };

        // Visibility is set before the fade starts so the alpha animation is visible; the end
        // action sets alpha to 1 again for the non-animated path.
        listView.setVisibility(View.VISIBLE);
        if (animated) {
            listView.animate().setDuration(ANIMATION_DURATION).alpha(1.0f).withEndAction(showAction);
        } else {
            showAction.run();
        }
        
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Logs the screen on every attach, so detaching and reattaching logs it again.
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.TEMPLATES_SCREEN);
    }

    private void hideListViewAnimated(boolean animated, @Nullable final Runnable completion) {
        final Runnable hideAction = new Runnable() {
            @Override
            public void run() {
                listView.setAlpha(0.0f);
                // INVISIBLE is set only after the fade ends, so the list keeps its layout space
                // and the fade-out stays visible.
                listView.setVisibility(View.INVISIBLE);
                if (completion != null) {
                    completion.run();
                }
            }
        };

        if (animated) {
            listView.animate().setDuration(ANIMATION_DURATION).alpha(0.0f).withEndAction(hideAction);
        } else {
            hideAction.run();
        }

    }

    /**
     * The cell that currently receives forwarded touches, or null when no swipe is being tracked.
     */
    private ManageTemplateCell draggedCell = null;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Forwards each touch straight to the row under the finger, so a swipe keeps reaching its
        // cell. Any other open cell is snapped closed when the finger moves to a different row or
        // outside the rows.
        View view = hitTest(event);

        // if hit test, forward event and keep track of the dragged cell
        if (view != null && view instanceof ManageTemplateCell) {
            //onTouchEvent if the last dragged cell was null
            if (draggedCell == null) {
                draggedCell = (ManageTemplateCell) view;
                draggedCell.onTouchEvent(event);
            }
            // onTouchEvent if the last dragged is the hit test cell (to make sure user has not actually hit outside or not)
            else if (view == draggedCell) {
                draggedCell.onTouchEvent(event);
            }
            // otherwise close the last dragged cell
            else {
                draggedCell.snapFrontViewToItsPlaceAnimated(true, null);

                // and assign the new dragged cell
                draggedCell = (ManageTemplateCell) view;
                draggedCell.onTouchEvent(event);
            }
        } else {
            if (draggedCell != null) {
                draggedCell.snapFrontViewToItsPlaceAnimated(true, null);
                draggedCell = null;
            }
        }

        // Once a gesture ends or is cancelled, the tracked cell is snapped back and tracking is
        // cleared, so the next gesture starts with no dragged cell.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (draggedCell != null) {
                draggedCell.snapFrontViewToItsPlaceAnimated(true, null);
            }
            draggedCell = null;
        }

        // Normal dispatch still runs after forwarding, so the list and its children also receive
        // the event.
        return super.dispatchTouchEvent(event);
    }

    private @Nullable View hitTest(MotionEvent event) {
        // Checks only the rows the ListView currently has as children and returns the first one
        // that contains the point. It returns null when the touch is outside all of them.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View view = listView.getChildAt(i);
            if (viewContainsPoint(view, event)) {
                return view;
            }
        }

        return null;
    }

    private boolean viewContainsPoint(View view, MotionEvent event) {
        if (view == null) {
            return false;
        }

        // Raw coordinates are screen-based, which matches getLocationOnScreen below. Both are on
        // the same scale whatever the view's parent offsets are.
        float x = event.getRawX();
        float y = event.getRawY();

        // retrieve start and end point
        int[] coordinates = new int[2];
        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(coordinates);

        // Both edges count as inside. For example, a view at screen y 200 with height 150 contains
        // y 350 but not y 351.
        boolean isInBoxX = !(x < coordinates[0]) && !(x > coordinates[0] + width);
        boolean isInBoxY = !(y < coordinates[1]) && !(y > coordinates[1] + height);

        return (isInBoxX && isInBoxY);
    }


    // manageTemplateCellListener implementation

    @Override
    public void manageTemplateCell_onTrashTemplateAction(ManageTemplateCell templateCell) {
        templateCell.closeMenuAnimated(true, null);
        // The cell is refreshed with the same template object so that it redraws after the local
        // copy is cleared.
        TemplatesManager.clearLocalTemplate(templateCell.getTemplate());
        templateCell.updateForTemplate(templateCell.getTemplate());
    }

    @Override
    public void manageTemplateCell_onDownloadTemplateAction(ManageTemplateCell templateCell) {
        // Shows the spinner before the request starts. Only the success path dismisses it; on
        // failure the error dialog is built into the same layer.
        dialogLayerView.buildInSpinningWheel(true, getContext().getResources().getString(R.string.downloading),null);
        templateCell.closeMenuAnimated(true, null);

        TemplatesManager.fetchTemplate(templateCell.getTemplate().getId(), new TemplateDownloadListener() {
            @Override
            public void downloadTemplateSucceeded(Template template) {
                dialogLayerView.buildOutAnimated(true, new Runnable() {
                    @Override
                    public void run() {
                        // Reloads only after the spinner has finished animating out, so the
                        // refreshed list reflects the downloaded template.
                        loadTemplateList();
                    }
                });
            }

            @Override
            public void downloadTemplateFailed(String message, com.renbedex.sdk.utility.Error error) {
                GeneralDialogBoxView dialogBox = GeneralDialogBoxView.failureNotification(
                        getContext(),
                        null,
                        getContext().getResources().getString(R.string.templateDownloadError),
                        GeneralDialogBoxView.ButtonType.CLOSE);
                // Button taps on the error box go to the dialog layer, which forwards them to this
                // view's dialogLayerView callbacks. Those callbacks dismiss it.
                dialogBox.setListener(dialogLayerView);
                dialogLayerView.buildInDialogView(dialogBox, true, null);
            }
        });
    }

    @Override
    public void downloadingTemplateListSucceeded(Template.TemplateFilter filter, int offset, ArrayList<Template> templates, int totalTemplatesAvailable) {
        if (templates.size() == 0) {
            hintTextView.setText(getContext().getString(R.string.emptyFolder));
            hideListViewAnimated(true, null);
        }
        // there are templates => show them
        else {
            // Each successful load replaces the adapter, and this view is registered as its cell
            // listener for trash and download actions.
            adapter = new ManageTemplateAdapter(getContext(), templates);
            adapter.setListener(this);
            listView.setAdapter(adapter);

            // animate showing the list, which also ends a fade-out still running
            showListViewAnimated(true, null);
        }
    }

    @Override
    public void downloadingTemplateListFailed(com.renbedex.sdk.utility.Error error) {
        // On failure the previous rows are faded out and only the error hint remains.
        hintTextView.setText(getContext().getString(R.string.generalError));
        hideListViewAnimated(true, null);
    }


    // dialogLayerViewListener implementation

    @Override
    public void dialogLayerView_onCancelButtonTapped(@Nullable View view, @Nullable Field field, @Nullable String identifier) {
        // Cancel, confirm and a tap on the dark cover all just dismiss the current dialog with
        // animation.
        dialogLayerView.buildOutAnimated(true, null);
    }

    @Override
    public void dialogLayerView_onConfirmButtonTapped(@Nullable View view, @Nullable Field field, @Nullable String identifier) {
        dialogLayerView.buildOutAnimated(true, null);
    }

    @Override
    public void dialogLayerView_onTapOnDarkCover() {
        dialogLayerView.buildOutAnimated(true, null);
    }

    @Override
    public void dialogLayerView_onValueEntered(@Nullable View view, @Nullable Object o, @Nullable Field field, @Nullable String s) {

    }
}
