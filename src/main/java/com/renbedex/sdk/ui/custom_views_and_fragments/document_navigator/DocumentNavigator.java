/*
 * A fragment that shows a transaction's documents as an expandable list, where each document row
 * can open a panel of page thumbnails, and reports page choices to a listener. In DOCUMENTS mode
 * tapping a document picks its first page and asks for the navigator to close; in THUMBNAILS mode
 * tapping opens that document's thumbnails, and a thumbnail tap picks that exact page. The current
 * document and page are kept here and pushed into the adapter on each refresh. The list view is
 * looked up in onActivityCreated and the adapter built by setupAdapter, so methods touching either
 * must wait until then. Whenever the list reports a group expansion, the previously expanded group
 * is collapsed.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.document_navigator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.renbedex.sdk.AnalyticsTracker;
import com.renbedex.sdk.R;
import com.renbedex.sdk.ui.custom_views_and_fragments.custom_widgets.AnimatedExpandableListView;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.DocumentViewer;
import com.renbedex.sdk.ui.models.Transaction;

public class DocumentNavigator extends Fragment implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener, DocumentNavigatorAdapter.DocumentNavigatorAdapterListener
{

    /* Inner Types */

    public enum NavigatorPresentationMode
    {
        DOCUMENTS,
        THUMBNAILS
    }

    public interface DocumentNavigatorListener
    {
        void shouldUpdateNavigatorButtonIcon();
        void closingOfDocumentNavigatorRequested();
        /**
         * mode tells which kind of tap produced the choice: a document row in DOCUMENTS, a group
         * or thumbnail in THUMBNAILS.
         */
        void didSelectPage(int documentIndex, int pageIndex, NavigatorPresentationMode mode);
    }

    /* Costants */

    private final float animationMovementDistance = 50f;

    /* View References */

    private AnimatedExpandableListView documentNavigator;
    private DocumentNavigatorListener listener;

    /* Member Variables */

    private DocumentNavigatorAdapter navigatorAdapter;
    /**
     * Read only when setupAdapter builds the adapter, so a later change has no effect until
     * setupAdapter runs again.
     */
    private DocumentViewer.PresentationMode docViewerMode = DocumentViewer.PresentationMode.SHOW_ALL_DOCUMENTS;

    private NavigatorPresentationMode navigatorPresentationMode = NavigatorPresentationMode.DOCUMENTS;
    private int currentDocumentIndex = 0;
    private int currentPageIndex = 0;
    /**
     * -1 means no group has been expanded yet; it is updated on expand but not on collapse, so it
     * names the last group opened even after that group has closed.
     */
    private int lastexpandedGroupIndex = -1;

    /* Initialization */

    public DocumentNavigator()
    {
        super();
    }

    public void setListener(DocumentNavigatorListener listener)
    {
        this.listener = listener;
    }

    public void setNavigatorPresentationMode(NavigatorPresentationMode mode)
    {
        // Switching to DOCUMENTS closes every thumbnail panel; switching to THUMBNAILS opens the
        // current document's panel.
        this.navigatorPresentationMode = mode;

        if (navigatorPresentationMode == NavigatorPresentationMode.DOCUMENTS)
        {
            collapseAll();
        }
        else
        {
            expandCurrentDocument();
        }
    }
    public void setCurrentDocumentIndexes(int documentIndex, int pageIndex)
    {
        // The new document is opened, without animation, only in THUMBNAILS mode and only when it
        // is not the last group expanded; the expansion then makes onGroupExpand collapse the
        // prior group.
        if (documentIndex != lastexpandedGroupIndex && navigatorPresentationMode == NavigatorPresentationMode.THUMBNAILS)
        {
            documentNavigator.expandGroup(documentIndex);
        }

        currentDocumentIndex = documentIndex;
        currentPageIndex = pageIndex;

        // Pushes the new indexes into the adapter so the highlight moves to them.
        refresh();
    }
    public void setDocViewerMode(DocumentViewer.PresentationMode mode)
    {
        docViewerMode = mode;
    }

    /* Accessor Methods */

    public int getHeight()
    {
        // Needs the list view to have been found, so it can only be called after
        // onActivityCreated.
        return documentNavigator.getHeight();
    }

    /* Fragment Lifecycle Method Overrides */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_document_navigator, container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The list is found through the activity's view tree, so this fragment's layout must
        // already be in it; listeners are attached only after that lookup.
        getReferences();
        connectListeners();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the listener so no callbacks reach the host after detaching.
        listener = null;
    }

    /* Initialization Helper Methods */

    private void getReferences()
    {
        documentNavigator = getActivity().findViewById(R.id.documentNavigator);
    }
    private void connectListeners()
    {
        documentNavigator.setOnGroupClickListener(this);
        documentNavigator.setOnChildClickListener(this);
        documentNavigator.setOnGroupExpandListener(this);
        documentNavigator.setOnGroupCollapseListener(this);
    }

    /* UI Setup Methods */

    public void setupAdapter(Transaction transaction)
    {
        // The new adapter starts at document 0, page 0 until the next refresh pushes the stored
        // indexes into it.
        navigatorAdapter = new DocumentNavigatorAdapter(getActivity(), transaction, docViewerMode);
        navigatorAdapter.setListener(this);
        documentNavigator.setAdapter(navigatorAdapter);
    }
    public void refresh()
    {
        if (navigatorAdapter != null)
        {
            navigatorAdapter.setCurrentDocumentIndex(currentDocumentIndex);
            navigatorAdapter.setCurrentPageIndex(currentPageIndex);
            navigatorAdapter.notifyDataSetChanged();
        }

        // Logged on every refresh, including calls made before any adapter exists.
        AnalyticsTracker.logScreen(AnalyticsTracker.Screen.DOCUMENT_NAVIGATOR_SCREEN);
    }
    public void collapseAll()
    {
        if (navigatorAdapter == null)
        {
            return;
        }

        int groupCount = navigatorAdapter.getGroupCount();

        // An animated collapse is requested for every group, whether it is expanded or not.
        for (int i = 0; i < groupCount; i++)
        {
            documentNavigator.collapseGroupWithAnimation(i);
        }
    }
    public void expandCurrentDocument()
    {
        // Requires the list view to exist; unlike collapseAll it does not check for an adapter.
        documentNavigator.expandGroupWithAnimation(currentDocumentIndex);
    }
    public boolean isAllGroupsCollapsed()
    {
        if (navigatorAdapter == null)
        {
            // With no adapter the answer is false, not true, even though no group can be expanded.
            return false;
        }

        for (int i = 0; i < navigatorAdapter.getGroupCount(); i++)
        {
            if (documentNavigator.isGroupExpanded(i))
            {
                return false;
            }
        }

        return true;
    }

    /* Bulk Subview Positioning Methods */

    public void buildInAnimated(boolean animated, long animationDuration)
    {
        if (animated)
        {
            documentNavigator.setAlpha(0f);
            // Starts fully transparent and 50 pixels above its resting place, then slides down
            // while fading in.
            documentNavigator.setTranslationY(-animationMovementDistance);

            documentNavigator.animate().setDuration(animationDuration).alpha(1f).translationY(0f).withEndAction(new Runnable()
            {
                @Override
                public void run()
                {
                    // Re-applies the final values once the animation ends.
                    documentNavigator.setAlpha(1f);
                    documentNavigator.setTranslationY(0f);
                }
            });
        }
        else
        {
            documentNavigator.setAlpha(1f);
            documentNavigator.setTranslationY(0f);
        }
    }
    public void buildOutAnimated(boolean animated, long animationDuration)
    {
        if (animated)
        {
            documentNavigator.animate().setDuration(animationDuration).alpha(0f).translationY(-animationMovementDistance).withEndAction(new Runnable()
            {
                @Override
                public void run()
                {
                    documentNavigator.setAlpha(0f);
                    documentNavigator.setTranslationY(-animationMovementDistance);
                }
            });
        }
        else
        {
            documentNavigator.setAlpha(0f);
            documentNavigator.setTranslationY(-animationMovementDistance);
        }
    }

    /* ExpandableListView.OnGroupClickListener Method Implementations */

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
        // In THUMBNAILS mode a tap acts only on a collapsed group that is not the current
        // document: it moves to that document's first page, reports it and opens its thumbnails. A
        // tap on an expanded group, or on the collapsed current one, does nothing.
        if (navigatorPresentationMode == NavigatorPresentationMode.THUMBNAILS)
        {
            if (!parent.isGroupExpanded(groupPosition))
            {
                if (currentDocumentIndex != groupPosition)
                {
                    currentPageIndex = 0;
                    currentDocumentIndex = groupPosition;

                    // Runs before the listener call, so the highlight already points at the new
                    // document when the host reacts.
                    refresh();

                    if (listener != null)
                    {
                        listener.didSelectPage(currentDocumentIndex, currentPageIndex, NavigatorPresentationMode.THUMBNAILS);
                    }

                    documentNavigator.expandGroupWithAnimation(groupPosition);
                }
            }
        }
        else
        {
            // In DOCUMENTS mode any tap, even on the current document, selects page 0 and asks the
            // host to close the navigator.
            currentDocumentIndex = groupPosition;
            currentPageIndex = 0;

            refresh();

            if (listener != null)
            {
                listener.didSelectPage(currentDocumentIndex, currentPageIndex, NavigatorPresentationMode.DOCUMENTS);
                listener.closingOfDocumentNavigatorRequested();
            }
        }

        // Returning true consumes the tap, so the list never toggles groups on its own; all
        // expansion goes through the explicit calls in this class.
        return true;
    }

    /* ExpandableListView.OnChildClickListener Method Implementations */

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        // Returns false so the list handles child taps in its usual way; thumbnail taps arrive
        // through the adapter's grid listener instead.
        return false;
    }

    /* ExpandableListView.OnGroupExpandListener Method Implementations */

    @Override
    public void onGroupExpand(int groupPosition)
    {
        // Keeps one group open: a previously expanded group other than this one is collapsed
        // first.
        if (lastexpandedGroupIndex != -1 && groupPosition != lastexpandedGroupIndex)
        {
            documentNavigator.collapseGroup(lastexpandedGroupIndex);
        }

        lastexpandedGroupIndex = groupPosition;

        if (listener != null)
        {
            // Both expanding and collapsing prompt the host to refresh its navigator button icon.
            listener.shouldUpdateNavigatorButtonIcon();
        }
    }

    /* ExpandableListView.OnGroupCollapseListener Method Implementations */

    @Override
    public void onGroupCollapse(int groupPosition)
    {
        if (listener != null)
        {
            listener.shouldUpdateNavigatorButtonIcon();
        }
    }

    /* DocumentNavigatorAdapterListener Method Implementations */

    @Override
    public void userDidTapOnThumbnail(int documentIndex, int pageIndex)
    {
        if (listener != null)
        {
            // Unlike a group tap, a thumbnail tap reports the exact page and, whenever a listener
            // is set, requests closing.
            listener.didSelectPage(documentIndex, pageIndex, NavigatorPresentationMode.THUMBNAILS);
            listener.closingOfDocumentNavigatorRequested();
        }
    }
}
