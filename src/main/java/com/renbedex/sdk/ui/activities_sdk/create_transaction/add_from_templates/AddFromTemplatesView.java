/*
 * Shows a list of templates for one filter and lets the user pick or download one. Close, pick and
 * filter-screen requests go to a weakly held listener. Each fetch calls
 * TemplateViewModel.getTemplateList with this view as the TemplateListListener. The result goes
 * into a static list, shared by every instance along with the last filter index, then into a
 * TemplateListAdapter created on first use, and the list fades in or out. While the view is
 * attached, a local broadcast reruns the network-dependent setup. Online, the last filter is
 * reloaded under a title with a down arrow; offline, the offline-templates filter is forced and a
 * help button appears. A DialogLayerView overlays a spinner during fetches and downloads and hosts
 * the help dialog.
 */
package com.renbedex.sdk.ui.activities_sdk.create_transaction.add_from_templates;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbedex.sdk.AnalyticsTracker;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.TemplateDownloadListener;
import com.renbedex.sdk.TemplateListListener;
import com.renbedex.sdk.backend.datastore.system.Identity;
import com.renbedex.sdk.backend.network.Reachability;
import com.renbedex.sdk.datamodel.manage.Template;
import com.renbedex.sdk.datamodel.manage.Transaction;
import com.renbedex.sdk.preparation.TemplateViewModel;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.DialogLayerView;
import com.renbedex.sdk.ui.custom_views_and_fragments.dialogs_and_alerts.GeneralDialogBoxView;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.utility.CustomTypefaceSpan;
import com.renbedex.sdk.utility.Util;
import com.renbedex.sdk.utility.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * View which is used for selecting template from the list of available templates. It uses {@link TemplateListAdapter}. User can navigate
 * to the filters screen from where another filter can be selected.
 */
public class AddFromTemplatesView extends FrameLayout implements View.OnClickListener, DialogLayerView.DialogLayerViewListener, TemplateListAdapter.TemplateListAdapterListener,
        TemplateListListener
{
    /**
     * When view is created from code.
     */
    public AddFromTemplatesView(@NonNull Context context)
    {
        // Every constructor runs the same initialize step, so the layout is inflated and the first
        // fetch starts however the view is created.
        super(context);
        initialize(context);
    }


    /**
     * When view is inflated from xml while attached to the view hierarchy.
     */
    public AddFromTemplatesView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }


    /**
     * When view is inflated from xml while attached to the view hierarchy.
     */
    public AddFromTemplatesView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }


    /**
     * When view is inflated from xml while attached to the view hierarchy.
     */
    @TargetApi(21)
    public AddFromTemplatesView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }



    //==============================================================================================
    // On start and finish
    //==============================================================================================

    @Override
    protected void onAttachedToWindow()
    {
        // The receiver is registered only while the view is attached and removed again on detach,
        // so network-change broadcasts never reach a detached view.
        super.onAttachedToWindow();

        // The action string must match the one the network layer broadcasts, or
        // updateUIOnNetworkChange is never triggered.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(
                        networkChangeListener,
                        new IntentFilter("com.renbedex.sdk.NetworkConnectionDidChangeNotification.ToBeUsedForUI"));
    }


    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Pairs with the registration in onAttachedToWindow. An attach/detach cycle registers and
        // removes the same receiver instance.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(networkChangeListener);
    }



    //==============================================================================================
    // Listener
    //==============================================================================================

    /**
     * Listener which is notified on template selection related events.
     */
    public interface AddFromTemplatesViewListener
    {
        /**
         * Called when user taps close.
         *
         * @param addFromTemplatesView Which has presented the event.
         */
        void addFromTemplates_closeButtonTapped(@NonNull AddFromTemplatesView addFromTemplatesView);


        /**
         * Called when the user taps on one of the template cells.
         *
         * @param addFromTemplatesView Which has presented the event.
         * @param template             Selected template.
         */
        void addFromTemplates_didChooseTemplate(@NonNull AddFromTemplatesView addFromTemplatesView, @NonNull Template template);


        /**
         * Called when user taps open filters button after which filter modal view should be presented.
         *
         * @param addFromTemplatesView              Which has presented this event.
         * @param lastTemplateFilterOptionSelected Option-index of last selected filter.
         */
        void addFromTemplates_navigationToFiltersScreenRequested(@NonNull AddFromTemplatesView addFromTemplatesView, int lastTemplateFilterOptionSelected);
    }

    /**
     * Held weakly so this view does not keep its listener alive. Every caller checks both the
     * reference and get() before calling.
     */
    @Nullable
    @SuppressWarnings("NullableProblems")
    private WeakReference<AddFromTemplatesViewListener> listener;

    /**
     * Set the listener.
     *
     * @param listener The new listener.
     */
    public void setListener(AddFromTemplatesViewListener listener)
    {
        // A null listener is wrapped as well. Its get() returns null, which the null checks in the
        // callbacks then skip.
        this.listener = new WeakReference<>(listener);
    }



    //==============================================================================================
    // Initialization
    //==============================================================================================

    private ListView templateListView;
    /**
     * Tapping this button asks for the filter screen, and its text shows the current filter name
     * with an optional arrow glyph.
     */
    private Button topBarCentralButton;
    private Button closeButton;
    private Button helpButton;
    /**
     * Overlay used for the loading spinner, the download spinner and the help dialog. It is also
     * the listener for the help dialog's buttons.
     */
    private DialogLayerView dialogLayerView;
    private TextView backViewIconTextView;
    private TextView templateIconTextView;
    private TextView hintTextView;
    private TextView emailTextView;
    private TextView templateTitleTextView;

    private TemplateListAdapter adapter;
    /**
     * Static, so the last fetched list outlives this view and is shared by every instance. A null
     * value means the last fetch failed, and updateListViewUI then hides the list.
     */
    private static ArrayList<Template> templates;
    /**
     * Position in TemplateViewModel.filters of the filter fetched last. It is also static, so a
     * newly created view reopens the filter chosen before.
     */
    private static int lastTemplateFilterIndex = 0;

    /**
     * Fade time for showing or hiding the list, passed to ViewPropertyAnimator.setDuration and
     * therefore in milliseconds.
     */
    private final long ANIMATION_DURATION = 250;

    private void initialize(Context context)
    {
        // In edit mode nothing is inflated, so every view field stays null and no fetch or
        // listener setup happens.
        if (isInEditMode())
        {
            return; // When rendering in Android studio, those views are not needed.
        }

        // References must exist before setupUI, because setupUI styles those views and already
        // starts a fetch that uses the dialog layer.
        getReferences(context);
        setupUI();
        setupListeners();
    }


    private void getReferences(Context context)
    {
        //
        // inflate the main view
        //

        View mainView = inflate(context, R.layout.view_add_from_templaes, this);

        //
        // make reference to all items from the layout
        //

        // 'get' references
        closeButton = mainView.findViewById(R.id.AddFromTemplatesView_closeButton);
        // Each id must exist in the inflated layout. A missing one leaves its field null, and
        // setupUI or setupListeners then fails on it.
        helpButton = mainView.findViewById(R.id.AddFromTemplatesView_helpButton);
        templateTitleTextView = mainView.findViewById(R.id.AddFromTemplatesView_accountTitleTextView);
        backViewIconTextView = mainView.findViewById(R.id.AddFromTemplatesView_backViewIcon);
        templateIconTextView = mainView.findViewById(R.id.AddFromTemplatesView_templateIcon);
        hintTextView = mainView.findViewById(R.id.AddFromTemplatesView_backViewHint);
        emailTextView = mainView.findViewById(R.id.AddFromTemplatesView_emailTextView);
        templateListView = mainView.findViewById(R.id.AddFromTemplatesView_templatesListView);
        topBarCentralButton = mainView.findViewById(R.id.AddFromTemplatesView_topBarCenterButton);
        dialogLayerView = mainView.findViewById(R.id.AddFromTemplatesView_dialogLayerView);
    }


    private void setupUI()
    {
        //
        // fonts
        //

        Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
        // If the icon font cannot be loaded, the controls that use it keep their default typeface.
        if (iconFont != null)
        {
            closeButton.setTypeface(iconFont);
            backViewIconTextView.setTypeface(iconFont);
            templateIconTextView.setTypeface(iconFont);
            helpButton.setTypeface(iconFont);
        }


        // The regular font is applied the same way, only when it loads.
        Typeface robotoRegular = Util.getFontFromResources(R.raw.roboto_regular);
        if (robotoRegular != null)
        {
            topBarCentralButton.setTypeface(robotoRegular);
            templateTitleTextView.setTypeface(robotoRegular);
            emailTextView.setTypeface(robotoRegular);
            hintTextView.setTypeface(robotoRegular);
        }

        //
        // set texts
        //

        String emailText = Identity.getIdentity() != null && Identity.getIdentity().getEmail() != null ? Identity.getIdentity().getEmail() : "";
        // The email is shown only when an identity with an email exists; otherwise the text is
        // empty.
        emailTextView.setText(emailText);

        // Sets the online/offline icon and message and starts a fetch. When offline it also
        // switches lastTemplateFilterIndex to the offline filter, so refreshView below fetches
        // that filter.
        updateUIOnNetworkChange();
        // Starts the list hidden at alpha 0. The first showListViewAnimated call then finds alpha
        // below 1 and fades the list in.
        hideListViewAnimated(false, null);
        // Runs after the network update so the hint reads loading while the fetch is pending. The
        // next updateListViewUI replaces it.
        hintTextView.setText(getContext().getResources().getString(R.string.loading));

        // Reopens the filter used last. Index 0 is used when no earlier instance changed it.
        refreshView(lastTemplateFilterIndex);

        // The help button is shown only when offline, the same rule as in updateUIOnNetworkChange.
        helpButton.setVisibility(Reachability.getSharedInstance().isConnected() ? INVISIBLE : VISIBLE);

        // Only the tablet dark cover color is changed here; other devices keep the dialog layer's
        // default.
        if (Util.isTablet())
        {
            //
            // on Tablets, use a lighter dark cover.
            //

            dialogLayerView.setDarkCoverColor(ContextCompat.getColor(getContext(), R.color.midDarkCoverColor));
        }
    }


    /**
     * Set after setupUI, so the fetch started there runs before any of these click handlers exist.
     */
    private void setupListeners()
    {
        closeButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        topBarCentralButton.setOnClickListener(this);
        dialogLayerView.setListener(this);
    }



    //==============================================================================================
    // Updating UI
    //==============================================================================================

    /**
     * Sets the right title based on the selected filter value.
     *
     * @param localizedString What should be the title.
     * @param arrow           Whether or not UP arrow or DOWN should be added at the end of the title, and if font custom font support versions should be used if possible.
     */
    private void setTopBarTitle(String localizedString, Arrow arrow)
    {
        // Larger character count is passed to the fitting helper when an arrow is appended.
        int minCharCount = arrow == Arrow.NONE ? 5 : 7;

        // Make sure the title text is not too long
        String title = (localizedString + "  " + arrow.toString()).trim();
        // Both branches below use this fitted string, so the arrow case works on whatever this
        // helper returns.
        String fittedTitle = Util.getStringThatFitsView(topBarCentralButton, title, minCharCount);

        // For NONE, arrow.toString() is empty and trim removes the two spaces, so the title is
        // just the filter name.
        if (arrow == Arrow.NONE)
        {
            // All good, just set the title without any modifications
            topBarCentralButton.setText(fittedTitle);
        } else
        {
            // Arrow requested, see if custom font support can be used as well

            Typeface iconFont = Util.getFontFromResources(R.raw.ios_esl_font);
            // Both fonts are loaded again here, so the arrow styling depends on them being
            // available at every call, not only at setup.
            Typeface robotoRegular = Util.getFontFromResources(R.raw.roboto_regular);

            // If either font is missing, the arrow glyph is shown as plain text in the button's
            // own typeface.
            if (iconFont == null || robotoRegular == null)
            {
                // Custom font support not enabled, so set regular title
                topBarCentralButton.setText(fittedTitle);
            } else
            {
                // Both custom fonts available, use custom font support for title and arrow
                int arrowRange = Math.max(0, fittedTitle.length() - 3); // used for range: two spaces + arrow glyph

                // The split assumes fittedTitle still ends with two spaces plus one glyph. For
                // example, "All  x" (length 6) gives arrowRange 3: the regular font covers 0–3 and
                // the icon font at 0.8 size covers 3–6. Math.max keeps the index from going
                // negative for strings shorter than three characters.
                Spannable sb = new SpannableString(fittedTitle);

                // regular font for the title text
                sb.setSpan(new CustomTypefaceSpan("", robotoRegular), 0, arrowRange, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // icon font for the arrow
                sb.setSpan(new CustomTypefaceSpan("", iconFont), arrowRange, fittedTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Arrows are usually too big, so make them smaller
                sb.setSpan(new RelativeSizeSpan(0.8f), arrowRange, fittedTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The span only sets typefaces and size per range; the button's other text styling
                // is kept.
                topBarCentralButton.setText(sb);
            }
        }
    }


    /**
     * Builds an info dialog with no title, the offline-templates message and one OK button.
     */
    private void presentHelpDialog()
    {
        GeneralDialogBoxView helpDialogView = GeneralDialogBoxView.infoNotification(
                getContext(),
                null,
                getContext().getResources().getString(R.string.offlineTemplatesAreBasedOnLastSavedVeriod),
                GeneralDialogBoxView.ButtonType.OK);

        // The dialog reports its buttons to the dialog layer. The dialog-layer callbacks in this
        // view then all build it out.
        helpDialogView.setListener(dialogLayerView);

        // This is the only dialog built into the layer in this view; every other overlay here is
        // the spinner.
        dialogLayerView.buildInDialogView(helpDialogView, true, null);
    }


    /**
     * Called at setup and on every network-change broadcast, so each connectivity change starts a
     * new fetch.
     */
    private void updateUIOnNetworkChange()
    {
        // backdrop update for both online and offline case
        updateBackgroundIconAndMessage();

        // The connection check is made again here, separately from the checks in refreshView and
        // updateBackgroundIconAndMessage.
        if (Reachability.getSharedInstance().isConnected())
        {
            // UI update for online case

            refreshView(lastTemplateFilterIndex); // online mode - load last used template filter
            // Online, the offline help is hidden because the full filter list is available.
            helpButton.setVisibility(INVISIBLE);
        } else
        {
            // UI update for offline case

            dialogLayerView.buildOutSpinningWheel(true, null);  // in case it's spinning

            // Offline, the help button lets the user open the explanation of offline templates.
            helpButton.setVisibility(VISIBLE);

            // we only have offline templates when not connected
            refreshView(Template.TemplateFilter.OFFLINE_TEMPLATES);
            // fetchListOfTemplates has already set this same value. It is then passed to the
            // filter screen, and refreshView(lastTemplateFilterIndex) reuses it on the next setup.
            lastTemplateFilterIndex = Arrays.asList(TemplateViewModel.filters).indexOf(Template.TemplateFilter.OFFLINE_TEMPLATES);
        }
    }


    /**
     * Runs after each fetch, whether it succeeded or failed. It refreshes the backdrop text first
     * and then decides whether the list is visible.
     */
    private void updateListViewUI()
    {
        // Runs before the null check, so the hint and icon are up to date even when the list is
        // hidden and the method returns early.
        updateBackgroundIconAndMessage();

        // A null list comes from a failed fetch or from no result yet. No adapter is created or
        // updated then.
        if (templates == null)
        {
            hideListViewAnimated(true, null);
            return;
        }


        // The adapter is created once, on the first non-null list, and attached to the ListView.
        // Later results reuse it, which keeps the list widget stable.
        if (adapter == null)
        {
            adapter = new TemplateListAdapter(getContext(), templates);
            adapter.setListener(this);
            templateListView.setAdapter(adapter);
        } else
        {
            adapter.setTemplates(templates);
            adapter.notifyDataSetChanged();
        }

        // An empty result hides the list exactly like a failed one. The hint then shows the
        // empty-folder message set by updateBackgroundIconAndMessage.
        if (adapter.getCount() == 0)
        {
            hideListViewAnimated(true, null);
        } else
        {
            showListViewAnimated(true, null);
        }
    }


    /**
     * Ends with the list INVISIBLE and at alpha 0, then calls completion whether or not a fade
     * ran.
     */
    private void hideListViewAnimated(boolean animated, @Nullable final Runnable completion)
    {
        // Sets both alpha and visibility, because showListViewAnimated uses the alpha value to
        // decide whether it needs to fade.
        final Runnable finalRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                templateListView.setAlpha(0.0f);
                templateListView.setVisibility(INVISIBLE);

                if (completion != null)
                {
                    completion.run();
                }
            }
        };

        // When the list is already invisible it does not fade; it still resets alpha to 0 and runs
        // completion.
        if (templateListView.getVisibility() == View.INVISIBLE) // special case - already invisible
        {
            finalRunnable.run();
            return;
        }

        // When animated, the end action runs only after the 250 ms fade, so completion is delayed
        // until then.
        if (animated)
        {
            templateListView.animate().setDuration(ANIMATION_DURATION).alpha(0).withEndAction(finalRunnable);
        } else
        {
            finalRunnable.run();
        }
    }


    /**
     * Makes the list VISIBLE straight away and fades alpha to 1, then runs completion.
     */
    private void showListViewAnimated(boolean animated, @Nullable final Runnable completion)
    {
        // Pins alpha at exactly 1.0, so the next call takes the early-return path.
        final Runnable completionRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                templateListView.setAlpha(1.0f);

                if (completion != null)
                {
                    completion.run();
                }
            }
        };

        // Set before the fade so the alpha animation can be seen. A list left INVISIBLE would fade
        // with nothing on screen.
        templateListView.setVisibility(VISIBLE);

        // A list already fully opaque is not animated again; only completion runs.
        if (templateListView.getAlpha() == 1.0f)
        {
            completionRunnable.run();
            return;
        }

        if (animated)
        {
            // withEndAction runs only when the fade completes, so completion is delayed by the
            // animation duration.
            templateListView.animate().setDuration(ANIMATION_DURATION).alpha(1).withEndAction(completionRunnable);
        } else
        {
            completionRunnable.run();
        }
    }


    /**
     * Chooses the backdrop glyph and hint from the connection state and the current static list.
     */
    private void updateBackgroundIconAndMessage()
    {
        // Online, the hint is changed only when there are no templates; otherwise it keeps its
        // previous text.
        if (Reachability.getSharedInstance().isConnected())
        {
            // there is connection, so show the online icon

            backViewIconTextView.setText("u");
            // A null list and an empty list both count as an empty folder for the hint.
            if (templates == null || templates.size() == 0)
            {
                hintTextView.setText(getContext().getResources().getString(R.string.emptyFolder));
            }
        } else
        {
            // there is no connection, so show the offline icon and message

            backViewIconTextView.setText("@");
            // Offline, the message is always replaced, whatever the list contents are.
            hintTextView.setText(getContext().getResources().getString(R.string.templatesNotAvailableOffline));
        }
    }


    /**
     * Updates the data which is presented in the list view.
     */
    public void refreshView(@NonNull Template.TemplateFilter filterType)
    {
        // The arrow appears only when online, because the filter button does nothing while
        // offline.
        Arrow arrow = Reachability.getSharedInstance().isConnected() ? Arrow.DOWN : Arrow.NONE;
        // The enum's toString value is used as the title, passed through setTopBarTitle for
        // fitting.
        setTopBarTitle(filterType.toString(), arrow);
        // The fetch also records this filter's index for the filter screen.
        fetchListOfTemplates(filterType);
    }


    /**
     * Looks the filter up by position in TemplateViewModel.filters. The index must be within that
     * array.
     */
    public void refreshView(int selectedFilterIndex)
    {
        // Uses the same online-only arrow rule as the filter overload above.
        Arrow arrow = Reachability.getSharedInstance().isConnected() ? Arrow.DOWN : Arrow.NONE;
        // The index is looked up twice, once for the title and once for the fetch. Both lookups
        // must name the same filter.
        setTopBarTitle(TemplateViewModel.filters[selectedFilterIndex].toString(), arrow);
        // Same path as refreshView(filter) once the index is resolved to a filter.
        fetchListOfTemplates(TemplateViewModel.filters[selectedFilterIndex]);
    }


    /**
     * Starts an async fetch. The spinner shown here is removed in downloadingTemplateListSucceeded
     * or downloadingTemplateListFailed.
     */
    private void fetchListOfTemplates(Template.TemplateFilter filterType)
    {
        // The index is recorded before the request, so it names the requested filter even if the
        // fetch later fails.
        lastTemplateFilterIndex = Arrays.asList(TemplateViewModel.filters).indexOf(filterType);  // aid for filter popup

        // The spinner shows the localized loading text while the request is pending.
        dialogLayerView.buildInSpinningWheel(true, getContext().getResources().getString(R.string.loading), null);

        // Results come back through this view's TemplateListListener methods, which store the list
        // and refresh the UI.
        TemplateViewModel.getTemplateList(filterType, null, 0, 999, this);
    }



    //==============================================================================================
    // Listener for OnClick events
    //==============================================================================================

    @Override
    public void onClick(View view)
    {
        // Close button was tapped
        if (view.getId() == R.id.AddFromTemplatesView_closeButton)
        {
            // Both null checks are needed because the listener is held weakly and may have been
            // collected.
            if (listener != null && listener.get() != null)
            {
                // The close decision is left to the listener; this view does not hide itself.
                listener.get().addFromTemplates_closeButtonTapped(AddFromTemplatesView.this);
            }

            // Each branch returns after handling its view, so one tap starts at most one action.
            return;
        }


        // Filter button for opening filters dialog
        if (view.getId() == R.id.AddFromTemplatesView_topBarCenterButton)
        {
            // The analytics event is logged on every tap, even when offline or when no listener is
            // set.
            AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_DOCUMENT_TEMPLATES_FILTER_BUTTON, null);

            // The filter screen is requested only when online. Offline, the only filter is the
            // offline one.
            if (listener != null && listener.get() != null && Reachability.getSharedInstance().isConnected())
            {
                // Passes lastTemplateFilterIndex so the filter screen can mark the current choice.
                listener.get().addFromTemplates_navigationToFiltersScreenRequested(AddFromTemplatesView.this, lastTemplateFilterIndex);
            }

            // Returns before the help-button check because this tap has been handled.
            return;
        }


        // Help button
        if (view.getId() == R.id.AddFromTemplatesView_helpButton)
        {
            // Tapping help shows the offline explanation dialog in the dialog layer.
            presentHelpDialog();

            // Taps from any other view fall through without an action.
            return;
        }
    }



    //==============================================================================================
    // Listener for DialogLayerView
    //==============================================================================================

    @Override
    public void dialogLayerView_onValueEntered(@Nullable View dialogLayer, @Nullable Object dialogView, @Nullable Field field, @Nullable String newValue)
    {
        // All four dialog-layer callbacks dismiss the layer the same way and ignore the field and
        // value arguments.
        dialogLayerView.buildOutAnimated(true, null);
    }

    @Override
    public void dialogLayerView_onCancelButtonTapped(@Nullable View dialogLayer, @Nullable Field field, @Nullable String initialValue)
    {
        // Cancel dismisses the layer the same way as entering a value.
        dialogLayerView.buildOutAnimated(true, null);
    }

    @Override
    public void dialogLayerView_onConfirmButtonTapped(@Nullable View dialogLayer, @Nullable Field field, @Nullable String newValue)
    {
        // Confirm also only dismisses the layer, animated.
        dialogLayerView.buildOutAnimated(true, null);
    }

    @Override
    public void dialogLayerView_onTapOnDarkCover()
    {
        // Tapping the dark cover dismisses the dialog as well.
        dialogLayerView.buildOutAnimated(true, null);
    }



    //==============================================================================================
    // Listener for TemplateListAdapter
    //==============================================================================================

    @Override
    public void templateListAdapter_downloadAction(int position, TemplateCell template, TemplateListAdapter adapter)
    {
        // The download event is logged before the request starts.
        AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_DOCUMENT_TEMPLATES_DOWNLOAD_BUTTON, null);

        // A downloading spinner covers the list until one of the two callbacks below builds it
        // out.
        dialogLayerView.buildInSpinningWheel(true, getContext().getResources().getString(R.string.sdk_downloading), null);

        // The id comes from the adapter passed in at this position. Without an adapter an empty id
        // is sent.
        String templateId = adapter != null ? ((Transaction) adapter.getItem(position)).getId() : "";

        // The callbacks capture this view, so they update it even if it was detached during the
        // download.
        RenbeDex.getInstance().downloadTemplateWithId(templateId, new TemplateDownloadListener()
        {
            @Override
            public void downloadTemplateSucceeded(final Template template)
            {
                // The list updates run in the spinner's end action, after the spinner has been
                // removed.
                dialogLayerView.buildOutSpinningWheel(true, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // With a cached list, the matching entry is updated in place and the
                        // adapter redraws. With no list, the last filter is fetched again.
                        if (templates != null)
                        {
                            // Only the first template whose id matches is updated, because the
                            // loop breaks after it.
                            for (Template downloadedTemplate : templates)
                            {
                                // Matches by id from the static list, so an entry with the same id
                                // is updated even if it is a different object.
                                if (downloadedTemplate.getId().equals(template.getId()))
                                {
                                    // updateFromCached is called on the list item after the
                                    // download succeeds.
                                    downloadedTemplate.updateFromCached();
                                    break;
                                }
                            }
                            // Uses this view's own adapter field, not the parameter, to redraw the
                            // cells.
                            AddFromTemplatesView.this.adapter.notifyDataSetChanged();
                        } else
                        {
                            // Loads the last filter again when no cached list exists to update.
                            refreshView(lastTemplateFilterIndex);
                        }
                    }
                });
            }

            @Override
            public void downloadTemplateFailed(String templateId, com.renbedex.sdk.utility.Error error)
            {
                // The spinner is removed before the cell is shaken, so the shake can be seen.
                dialogLayerView.buildOutSpinningWheel(true, null);

                // Only the rows the ListView currently has as children are searched, so a cell
                // scrolled out of view is not shaken.
                for (int i = 0; i < templateListView.getChildCount(); i++)
                {
                    // Children that are not TemplateCell instances are skipped.
                    if (templateListView.getChildAt(i) instanceof TemplateCell)
                    {
                        // The cell's id is compared with the id the failure callback reports.
                        TemplateCell templateCell = (TemplateCell) templateListView.getChildAt(i);
                        if (templateCell.getTemplate().getId().equals(templateId))
                        {
                            // Shakes the first matching cell with a 7 dp offset converted to
                            // pixels and stops searching.
                            ViewUtil.shakeView(templateCell, Util.convertDpToPixel(7), 250, null);
                            return;
                        }
                    }
                }
            }
        });
    }


    /**
     * A tap on a cell picks the template at that position.
     */
    @Override
    public void templateListAdapter_cellTapAction(int position, TemplateCell template, TemplateListAdapter adapter)
    {
        // The select event is logged even when no listener receives the choice.
        AnalyticsTracker.logEvent(AnalyticsTracker.Event.ADD_DOCUMENT_TEMPLATES_SELECT_BUTTON, null);

        // With no live listener the tap has no effect after logging.
        if (listener != null && listener.get() != null)
        {
            // Reads the item from this view's adapter field and casts it to Template before
            // handing it to the listener.
            listener.get().addFromTemplates_didChooseTemplate(AddFromTemplatesView.this, (Template) AddFromTemplatesView.this.adapter.getItem(position));
        }
    }



    //==============================================================================================
    // Listener for TemplateListListener
    //==============================================================================================

    @Override
    public void downloadingTemplateListSucceeded(Template.TemplateFilter templateTypeFilter, int pageIndex, ArrayList<Template> templateArray, int pageSize)
    {
        // Stored in the static field, so every instance and later refresh sees this list.
        templates = templateArray;
        // Builds out the loading spinner shown by fetchListOfTemplates.
        dialogLayerView.buildOutSpinningWheel(true, null);
        // Called after the list is stored, so the adapter and the hint read the new data.
        updateListViewUI();
    }


    /**
     * A failed fetch clears the stored list and goes through the same UI update path as a success.
     */
    @Override
    public void downloadingTemplateListFailed(com.renbedex.sdk.utility.Error error)
    {
        // Setting null makes updateListViewUI hide the list, and updateBackgroundIconAndMessage
        // picks the hint.
        templates = null;
        // The spinner is removed on failure as well, so the UI is not left blocked.
        dialogLayerView.buildOutSpinningWheel(true, null);
        // With a null list this hides the list and leaves the backdrop text in view.
        updateListViewUI();
    }


    //==============================================================================================
    // Other required support
    //==============================================================================================

    private enum Arrow
    {
        /**
         * NONE adds no glyph. setTopBarTitle then trims the two spaces and sets plain text.
         */
        NONE,
        /**
         * UP is defined, but setTopBarTitle here is only called with DOWN or NONE.
         */
        UP,
        /**
         * DOWN is used whenever the connection is up.
         */
        DOWN;

        /**
         * Returns the single-character string drawn with the icon font, or an empty string for
         * NONE. setTopBarTitle relies on the glyph being one character.
         */
        public String toString()
        {
            // Each constant maps to one fixed string.
            switch (this)
            {
                // UP returns its own glyph string.
                case UP:
                    return "y";

                // DOWN returns its own glyph string.
                case DOWN:
                    return "x";

                // NONE gives an empty string, so no arrow is added.
                default:
                    return "";
            }
        }
    }

    /**
     * Created once per view and used for both register and unregister, so unregister removes
     * exactly the registered receiver.
     */
    private BroadcastReceiver networkChangeListener = new BroadcastReceiver()
    {
        // LocalBroadcastManager delivers the broadcast on the main thread, so the UI can be
        // updated directly here.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Every broadcast refreshes the icon, the hint and the help button and starts a fetch
            // for the current connection state.
            updateUIOnNetworkChange();
        }
    };
}
