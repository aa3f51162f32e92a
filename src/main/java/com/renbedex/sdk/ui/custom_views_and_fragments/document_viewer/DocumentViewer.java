package com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.renbedex.sdk.AnalyticsTracker;
import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.R;
import com.renbedex.sdk.app_view_model.DraftViewModel;
import com.renbedex.sdk.app_view_model.TransactionViewModel;
import com.renbedex.sdk.backend.files.ResourceManager;
import com.renbedex.sdk.pdfviewer.listener.OnDocumentChangeListener;
import com.renbedex.sdk.pdfviewer.listener.OnDrawListener;
import com.renbedex.sdk.pdfviewer.listener.OnErrorListener;
import com.renbedex.sdk.pdfviewer.listener.OnLoadCompleteListener;
import com.renbedex.sdk.pdfviewer.listener.OnPageChangeListener;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.ePDF_view.EPDFView;
import com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.ePDF_view.OnThumbnailCreationListener;
import com.renbedex.sdk.ui.models.Approval;
import com.renbedex.sdk.ui.models.Document;
import com.renbedex.sdk.ui.models.Field;
import com.renbedex.sdk.ui.models.Page;
import com.renbedex.sdk.ui.models.Transaction;
import com.renbedex.sdk.utility.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DocumentViewer can be used to display the PDF documents of a Transaction object.
 * It will generate a thumbnail for each document during load.  If displayMode is not set to NONE, we can show
 * editable/signable fields on each page and react to taps on a field.  On fields we can show a dashed border and
 * move or resize them live by dragging.
 */
public class DocumentViewer extends FrameLayout
        implements FieldMenu.FieldMenuListener, OnPageChangeListener, OnLoadCompleteListener, OnDrawListener, OnDocumentChangeListener, OnThumbnailCreationListener, OnErrorListener {


    /**
     * Animation duration of fading animation.
     */
    private final long FADE_ANIMATION_DURATION = 300;
    /**
     * Max movement per touch to be considered a single tap.
     */
    private final float MAX_TOUCH_MOVEMENT_ON_TAP = 10;

    /**
     * Listeners use this protocol to receive calls from the view.
     */
    public interface DocumentViewerListener {
        void documentViewer_userDidSelectField(Field field);

        void documentViewer_loadingDidFail();

        void documentViewer_loadingDidFinish();

        void documentViewer_didFinishGeneratingThumbnails(boolean success);

        boolean documentViewer_shouldShowToastForDocumentChange();

        void documentViewer_didChangeToNewDocument(Document newDocument);

        void documentViewer_currentlyShowingPageChanged(int documentIndex, int pageIndexInDocument, int pageIndexInTransaction);

        void documentViewer_updatingFieldFrameDidBegin(Field field);

        void documentViewer_updatingFieldFrameDidEnd(Field field);

        void documentViewer_userDidTapField(Field field);

        void documentViewer_DidTapItemOnFieldPreparationMenu(Field field, FieldMenu.FieldMenuItem item);
    }

    /**
     * Defines the user's current interaction with the view.
     */
    private enum TouchMode {
        NONE, // user is  not touching the view
        TAP, // user tapped on the view
        MOVE, // user is moving the frame of a field
        /**
         * RESIZE modes are chosen from the field geo hit at touch down.
         */
        RESIZE_TOP_LEFT, // user is resizing the frame by a corner
        RESIZE_TOP_RIGHT,
        RESIZE_BOTTOM_LEFT,
        RESIZE_BOTTOM_RIGHT,
        RESIZE_LEFT, // user is resizing the frame by an edge
        RESIZE_TOP,
        RESIZE_RIGHT,
        RESIZE_BOTTOM
    }

    /**
     * Defines which documents out of the transaction are shown for which audience.
     */
    public enum PresentationMode {
        SHOW_ALL_DOCUMENTS,
        SHOW_ALL_BUT_CONSENT,
        SHOW_CONSENT_ONLY
    }
    /**
     * The listener of the document viewer, which will receive updates on relevant events.
     */
    @Nullable
    private DocumentViewerListener listener;

    /**
     * Layer with field menu buttons.
     */
    private FrameLayout fieldMenuLayer;

    /**
     * Horizontal dashed lines.
     */
    private View horizontalDashes;

    /**
     * Vertical dashed lines.
     */
    private View verticalDashes;

    /**
     * The view that will show the PDFs.
     */
    private EPDFView pdfViewer;

    /**
     * Current presentation mode.  Defines which audience we are currently showing.
     */
    private PresentationMode presentationMode = PresentationMode.SHOW_ALL_DOCUMENTS;

    /**
     * Current display mode, which defines if fields can be tapped and displayed.
     */
    private TransactionViewModel.DisplayMode displayMode = TransactionViewModel.DisplayMode.NONE;

    /**
     * The transaction we are currently showing.
     */
    private Transaction transaction;

    /**
     * Index of current document within list of documents to show.  A transaction can have multiple documents, but not all should be shown for one audience.
     */
    private int documentIndex = 0;

    /**
     * Index of the current page within the current document.
     */
    private int documentPageIndex = 0;

    /**
     * Index of the current page within the whole transaction.
     */
    private int transactionPageIndex = 0;

    /**
     * When changing pages we will only notify the listener about the final page (ie when the animation is complete)
     * if we decide to animate the page switch.
     * <p>
     * This is needed to ensure consistency between actual page and page indicator shown to the user.
     */
    private int animationPageIndex = 0;

    /**
     * List of documents to be shown as part of the transaction in the selected presentation mode.
     */
    private List<Document> listOfDocumentsToShow;

    /**
     * List of document indexes showing which index in the complete transaction corresponds to an index in list listOfDocumentsToShow.
     */
    private List<Integer> listOfDocumentIndexesToShow;

    /**
     * Current touch mode showing how the user is interacting with the view.
     */
    private TouchMode touchMode = TouchMode.NONE;
    /**
     * Location where the current interaction started.
     */
    private Point initialTouchLocation = new Point(-1, -1);

    /**
     * Last touch within current interaction.  Reset to {-1|-1} when done with user interaction.
     */
    private Point lastTouchLocation = new Point(-1, -1);
    /**
     * Fields that were tapped.  Results will be ordered by ascending index.  Highest index is on top.
     */
    private ArrayList<Field> hitFields = new ArrayList<>();
    /**
     * Currently selected field.
     */
    private Field selectedField;

    /**
     * Current FieldGeo hit by last drag operation.  Fields record which part of their frame has been hit.
     */
    private Field.FieldGeo selectedFieldGeo = Field.FieldGeo.OUTSIDE;
    /**
     * Shows toast for name of document if more than one
     */
    private Toast documentViewerToast;

    public DocumentViewer(Context context) {
        super(context);
        initialize(context);
    }

    public DocumentViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DocumentViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DocumentViewer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }


    /**
     * Called during initialization.  Load all necessary resources and then call initialization methods in order.
     *
     * @param context current context
     */
    private void initialize(Context context) {
        // In the layout editor nothing is inflated, and all child view references stay null.
        if (isInEditMode()) {
            return;
        }
        // The order matters because listener and UI setup use the references captured here.
        getReferences(context);
        setupListeners();
        setupUI();
    }

    /**
     * Capture references to UI objects and places that need some manual setup.
     *
     * @param context current context
     */
    private void getReferences(Context context) {
        // add the view and capture reference to all UI objects.
        View rootView = inflate(context, R.layout.document_viewer, this);
        pdfViewer = rootView.findViewById(R.id.DocumentViewer_pdfViewer);
        fieldMenuLayer = rootView.findViewById(R.id.DocumentViewer_fieldMenuLayer);
        horizontalDashes = rootView.findViewById(R.id.DocumentViewer_HorizontalDashedLines);
        verticalDashes = rootView.findViewById(R.id.DocumentViewer_VerticalDashedLines);
    }

    /**
     * Implement listeners as needed.
     */
    private void setupListeners() {
        // Only thumbnail callbacks are registered here. Page, load, draw, document and error
        // callbacks are attached in loadPDFs.
        pdfViewer.setOnThumnailCreationListner(this);

    }

    /**
     * Setup UI elements.
     */
    private void setupUI() {
        // setup size of the dashed lines that show which field is currently selected or gets dragged.  Size them
        // slightly larger than the surrounding view.
        horizontalDashes.setScaleX(1.1f);
        verticalDashes.setScaleY(1.1f);
        // build out dashes so they do not show up by default.
        buildOutDashes(false, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The PDF view is recycled every time this view leaves the window.
        pdfViewer.recycle();
    }

    /**
     * Recommended method to set listener.
     *
     * @param newListener new listener to set.
     */
    public void setListener(@Nullable DocumentViewerListener newListener) {
        listener = newListener;
    }

    /**
     * Change this view's display mode.  This tells the view whether to display fields for edit or
     * sign, or if it should display no fields at all, which is the default.

     * @param displayMode display mode for this views field
     */
    public void setDisplayMode(TransactionViewModel.DisplayMode displayMode) {
        // The mode takes effect on the next touch and the next draw. No redraw is triggered here.
        this.displayMode = displayMode;
    }

    /**
     * Retrieves the zoom level of the currently shown PDF, relating the page width to the
     * viewer's optimal page width and its current zoom.
     *
     * @return current zoom level of PDF
     */
    private float getZoomLevelForDisplayedPage() {
        // This is the scale from page units to view pixels. Example: optimal page width 1080, page
        // width 540 and viewer zoom 1.5 give 1080 / 540 * 1.5 = 3.0.
        float zoom = 1.0f;
        // check if we can get proper zoom factor
        if (listOfDocumentsToShow == null || listOfDocumentsToShow.size() == 0) {
            // With no documents loaded, every conversion falls back to a 1:1 scale.
            return zoom;
        }
        // document and page indexes have to be valid
        int transactionDocumentIndex = documentIndex;
        int transactionPageIndex = documentPageIndex;
        // find page object from document and page index
        Document doc = listOfDocumentsToShow.get(transactionDocumentIndex);
        // Indexes are not range-checked here. documentPageIndex must exist in the current
        // document.
        Page currentPage = doc.getPages().get(transactionPageIndex);
        // use pageWidth info from page to bring zoom/scale factor closer to calculated optimalPageWidth
        float pageFrameWidth = (float)currentPage.getWidth();
        // A page width of zero keeps the factor at 1.0 instead of dividing by zero.
        if (pageFrameWidth != 0) {
            zoom = pdfViewer.getOptimalPageWidth() / pageFrameWidth * pdfViewer.getZoom();
        }
        return zoom;
    }

    /**
     * Get current document index.
     *
     * @return current document index
     */
    public int getDocumentIndex() {
        return documentIndex;
    }

    /**
     * Get current document page index.
     *
     * @return current document page index
     */
    public int getDocumentPageIndex() {
        return documentPageIndex;
    }

    /**
     * Gets the Document object that is currently shown.
     *
     * @return the Document object if found.  Null otherwise.
     */
    @Nullable
    public Document getCurrentDocument() {
        if (transaction == null || transaction.getDocuments().size() == 0) {
            return null;
        }
        // The shown-list index is mapped to the transaction's own index, because hidden documents
        // shift positions. Example: with document 0 hidden, shown index 0 maps to transaction
        // index 1.
        int documentIndexInTransaction = listOfDocumentIndexesToShow.get(documentIndex);
        return transaction.getDocuments().get(documentIndexInTransaction);
    }

    // Loading of transaction and field interaction.

    /**
     * Loads a transaction into the view for the currently set presentationMode (i.e. recipient role)
     *
     * @param newTransaction new transaction
     * @param mode           presentation mode
     */
    public void loadTransaction(Transaction newTransaction, PresentationMode mode) {
        transaction = newTransaction;
        presentationMode = mode;

        // The lists are replaced with empty ones before the null check. A null transaction
        // therefore leaves empty lists, and no PDF load or listener call follows.
        listOfDocumentsToShow = new ArrayList<>();
        listOfDocumentIndexesToShow = new ArrayList<>();
        if (transaction == null) {
            return;
        }

        // prepare for presentation
        transaction.prepareForPresentation(presentationMode);

        // Get ordered documents to show, and their indexes.
        listOfDocumentsToShow = transaction.getListOfDocumentsForPresentationMode(presentationMode);
        // Both lists come from the same mode, so entry i in each refers to the same document.
        listOfDocumentIndexesToShow = transaction.getListOfDocumentIndexesForPresentationMode(presentationMode);

        List<String> filePaths = new ArrayList<>();
        List<String> documentIds = new ArrayList<>();
        // get local file paths and document IDs of transaction documents
        for (Document document : listOfDocumentsToShow) {
            // filePaths and documentIds follow the order of listOfDocumentsToShow, which keeps the
            // viewer's document index aligned with documentIndex.
            filePaths.add(ResourceManager.localDocumentPath(transaction.getId(), document.getId()));
            documentIds.add(document.getId());
        }

        loadPDFs(filePaths, documentIds);
    }

    /**
     * Refreshes the view showing the PDF for the current page.
     */
    public void redraw() {
        pdfViewer.invalidate();
    }

    /**
     * Loads PDFs at the given file paths.
     *
     * @param paths       local file paths of the PDFs
     * @param documentIds list of all document ids
     * @return true if loading worked.  False if it could not be loaded.
     */
    public boolean loadPDFs(List<String> paths, @Nullable List<String> documentIds) {
        // reset properties of view
        resetProperties();

        // Basic check - we need local file paths to load the data.
        if (paths.size() == 0 || (documentIds != null && documentIds.size() == 0)) {
            // Empty paths, or an empty but non-null id list, report loadingDidFail. A null id list
            // only skips thumbnails.
            if (listener != null) {
                listener.documentViewer_loadingDidFail();
            }
            return false;
        }

        // Indexes and touch state were already reset above, even if this load then fails.
        List<File> files = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            files.add(file);
            // A missing file ends the load, reports loadingDidFail and returns false without
            // handing anything to the PDF view.
            if (!file.exists()) {
                if (listener != null) {
                    listener.documentViewer_loadingDidFail();
                }
                return false;
            }
        }

        // load PDFs into view with thumbnails as needed
        pdfViewer.useBestQuality(false);
        pdfViewer.fromFiles(files)
                .enableSwipe(true)
                .enableDoubletap(true)
                .swipeVertical(true)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)
                .onDocumentChange(this)
                .showMinimap(false)
                .enableAnnotationRendering(true)
                .onError(this)
                .load();

        // Thumbnails need ids. Paths and ids are paired by position, and their sizes are not
        // compared.
        if (documentIds != null) {
            pdfViewer.generateThumbnails(paths, documentIds);
        }
        return true;
    }

    /**
     * display document name if there is more than one
     */
    private void toastDocumentName() {
        if (listOfDocumentsToShow == null || listOfDocumentsToShow.size() <= 1) {
            return;
        }
        // With no listener the toast is shown. A listener can suppress it.
        if (listener != null && !listener.documentViewer_shouldShowToastForDocumentChange()) {
            return;
        }
        String documentName = listOfDocumentsToShow.get(documentIndex).getName();
        if (documentViewerToast == null) {
            documentViewerToast = Toast.makeText(RenbeDex.getApplicationContext(), documentName, Toast.LENGTH_SHORT);
            documentViewerToast.setGravity(Gravity.CENTER, 0, 0);
            documentViewerToast.show();
        } else {
            // The previous toast is cancelled first, so quick document changes do not queue behind
            // each other.
            documentViewerToast.cancel();
            documentViewerToast = Toast.makeText(RenbeDex.getApplicationContext(), documentName, Toast.LENGTH_SHORT);
            documentViewerToast.setGravity(Gravity.CENTER, 0, 0);
            documentViewerToast.show();
        }
    }

    /**
     * Resets all properties of this view.
     */
    private void resetProperties() {
        documentIndex = 0;
        documentPageIndex = 0;
        transactionPageIndex = 0;
        animationPageIndex = 0;
        touchMode = TouchMode.NONE;
        initialTouchLocation = new Point(-1, -1);
        lastTouchLocation = new Point(-1, -1);
        hitFields.clear();
        selectedField = null;
        selectedFieldGeo = Field.FieldGeo.OUTSIDE;
    }

    /**
     * Sets the page currently displayed in the view.
     *
     * @param newDocumentIndex     document index in viewed transaction
     * @param newDocumentPageIndex page index in document
     * @param animated             if true, the page will scroll into view.  Otherwise it will show it instantly.
     */
    public void gotoPage(int newDocumentIndex, int newDocumentPageIndex, boolean animated) {
        // This flag also decides whether page changes reach the listener at once or only from
        // onPageAnimationDidEnd.
        pdfViewer.setShowPageWithAnimation(animated);
        pdfViewer.goToPage(newDocumentIndex, newDocumentPageIndex);
        if (!animated) {
            // After an instant jump the flag is restored to true, so it stays true except during
            // such a jump.
            pdfViewer.setShowPageWithAnimation(true);
        }
    }

    /**
     * Sets the page currently displayed in the view.  This version of the method allows you to pass in document
     * identifier instead of document index.
     *
     * @param documentIdentifier   identifier of document that we will navigate to
     * @param newDocumentPageIndex page index in document
     * @param animated             if true, the page will scroll into view.  Otherwise it will show it instantly.
     */
    public void gotoPage(String documentIdentifier, int newDocumentPageIndex, boolean animated) {
        // find index of document.
        int idx = -1;
        // Requires loadTransaction to have run. An unknown identifier leaves the page unchanged.
        for (int i = 0; i < listOfDocumentsToShow.size(); i++) {
            if (listOfDocumentsToShow.get(i).getId().equals(documentIdentifier)) {
                idx = i;
                break;
            }
        }

        if (idx == -1) {
            return;
        }

        gotoPage(idx, newDocumentPageIndex, animated);
    }


    /**
     * Convert a point, given in viewer coordinates to coordinates on the currently shown page.
     *
     * @param viewPoint point in viewer coordinates
     * @return new point, converted to coordinates on current page
     */
    public Point convertLocationFromViewToLocationOnCurrentPage(Point viewPoint) {
        if (listOfDocumentsToShow == null || listOfDocumentsToShow.size() == 0) {
            // When nothing is loaded, the same Point object is returned unchanged.
            return viewPoint;
        }
        // get document
        int transactionDocumentIndex = documentIndex;
        Document doc = listOfDocumentsToShow.get(transactionDocumentIndex);
        // verify page index
        float pagePositionYOffset = 0;
        // A page index beyond the document keeps the page offset at 0 rather than throwing.
        if (documentPageIndex < doc.getPages().size()) {
            Page page = doc.getPages().get(documentPageIndex);
            pagePositionYOffset = page.getPositionYinTransaction();
        }
        // subtract pan
        int x = (int) ((viewPoint.x - pdfViewer.getCurrentXOffset()) / getZoomLevelForDisplayedPage());
        // Example: view point (200, 500), offsets (-100, -2000), zoom 2 and page top at 1100 give
        // ((200 + 100) / 2, (500 + 2000) / 2 - 1100) = (150, 150).
        int y = (int) ((viewPoint.y - pdfViewer.getCurrentYOffset()) / getZoomLevelForDisplayedPage()) - (int) pagePositionYOffset;

        // return updated point
        return new Point(x, y);
    }


    /**
     * Convert a point, given on the currently shown page to the corresponding location on the view.
     *
     * @param pagePoint point in current page coordinates
     * @return new point, converted to viewer coordinates
     */
    public Point convertLocationFromCurrentPageToLocationOnView(Point pagePoint) {
        if (listOfDocumentsToShow == null || listOfDocumentsToShow.size() == 0) {
            return pagePoint;
        }
        // fetch current page frame of view
        int transactionDocumentIndex = documentIndex;
        Document doc = listOfDocumentsToShow.get(transactionDocumentIndex);
        // add pagePositionYOffset and zoom factor:
        int x = (int) (pdfViewer.getCurrentXOffset() + pagePoint.x * getZoomLevelForDisplayedPage());
        // Unlike the reverse conversion, there is no range check here. documentPageIndex must
        // exist in the current document.
        Page page = doc.getPages().get(documentPageIndex);
        float pagePositionYOffset = page.getPositionYinTransaction();

        // This is the inverse of the view-to-page conversion, with the page offset added before
        // scaling. With the numbers above, (150, 150) maps back to (-100 + 150 * 2, -2000 + (150 +
        // 1100) * 2) = (200, 500). The int casts truncate, so a round trip can be off by a pixel.
        int y = (int) (pdfViewer.getCurrentYOffset() + (pagePoint.y + pagePositionYOffset) * getZoomLevelForDisplayedPage());
        return new Point(x, y);
    }

    /**
     * Convert a length in view-coordinates to the length on the currently displayed page.
     *
     * @param viewLength length in view coordinates
     * @return new length in coordinates of current page
     */
    public float convertLengthFromViewToLengthOnCurrentPage(float viewLength) {
        return viewLength / getZoomLevelForDisplayedPage();
    }

    /**
     * Convert a length, given on the currently shown page to the corresponding length on the view.
     *
     * @param pageLength length on current page
     * @return new length in view coordinates
     */
    public float convertLengthFromCurrentPageToView(float pageLength) {
        return pageLength * getZoomLevelForDisplayedPage();
    }

    // Field menu methods.
    /**
     * This method will show a menu for the given field.
     *
     * @param field    field to show the menu for
     * @param animated fade animation will be shown
     */
    public void showMenuForField(Field field, boolean animated) {
        // Existing menus start fading out and are removed in buildOutAnimationFinished. The new
        // menu is added without waiting for that.
        hideAllFieldMenus(animated);

        FieldMenu fieldMenu = new FieldMenu(this.getContext(), field);

        // compute width and height of field menu
        int layerWidth = (int) Math.max(fieldMenu.getMinWidthNeeded(), convertLengthFromCurrentPageToView((float) field.getWidth()));
        if (layerWidth > getWidth()) {
            layerWidth = getWidth();
        }
        int layerHeight = (int) fieldMenu.getListHeightInPixels();
        FrameLayout.LayoutParams fieldMenuLayoutParams = new FrameLayout.LayoutParams(layerWidth, layerHeight);
        // compute left corner of field menu
        Point localPoint = new Point(convertLocationFromCurrentPageToLocationOnView(
                new Point((int) field.getLeft(), (int) (field.getTop() + field.getHeight() + 10)))
        );
        // keep the menu inside the view; place it above the field if it would overlap the bottom
        if (localPoint.x < 0) {
            localPoint.x = 0;
        }
        if (localPoint.x + fieldMenuLayoutParams.width > getWidth()) {
            localPoint.x = getWidth() - fieldMenuLayoutParams.width;
        }
        // If the menu would run past the bottom, it moves above the field. The gap below is 10
        // page units scaled by zoom. The gap above is 10 view pixels.
        if (localPoint.y + fieldMenuLayoutParams.height > getHeight()) {
            localPoint.y = convertLocationFromCurrentPageToLocationOnView(new Point((int) field.getLeft(), (int) field.getTop())).y
                    - fieldMenuLayoutParams.height - 10;
        }
        // This check runs last. When the menu fits neither below nor above, it is pinned to the
        // top and may cover the field.
        if (localPoint.y < 0) {
            localPoint.y = 0;
        }
        // add menu to view
        fieldMenuLayoutParams.leftMargin = localPoint.x;
        fieldMenuLayoutParams.topMargin = localPoint.y;
        fieldMenuLayer.addView(fieldMenu, fieldMenuLayoutParams);
        // Menu item taps come back through userDidTapMenuItemForField.
        fieldMenu.setListener(this);
        fieldMenu.buildInAnimated(animated);
    }

    /**
     * Hide menu for a given field.
     *
     * @param field    field to hide the menu for
     * @param animated animated change
     * @return true if successful, false otherwise
     */
    public boolean hideMenuForField(Field field, boolean animated) {
        for (int i = 0; i < fieldMenuLayer.getChildCount(); i++) {
            View v = fieldMenuLayer.getChildAt(i);
            if (v instanceof FieldMenu) {
                FieldMenu fm = (FieldMenu) v;
                // Menus are matched by identity, and only the first menu for the field is faded
                // out.
                if (fm.getCorresponidngField() == field) {
                    fm.buildOutAnimated(animated);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hides all field menus that are currently showing.
     *
     * @param animated fade animation will be shown
     * @return true if successful, false otherwise
     */
    public boolean hideAllFieldMenus(boolean animated) {
        // Find all fieldMenus and animate them out.
        boolean fieldMenuFound = false;
        for (int i = 0; i < fieldMenuLayer.getChildCount(); i++) {
            View v = fieldMenuLayer.getChildAt(i);
            if (v instanceof FieldMenu) {
                FieldMenu fm = (FieldMenu) v;
                // Removal from fieldMenuLayer is left to buildOutAnimationFinished.
                fm.buildOutAnimated(animated);
                fieldMenuFound = true;
            }
        }
        return fieldMenuFound;
    }

    /**
     * Builds in the dashed lines around a field.  Does nothing if no field is selected.
     *
     * @param animated       animation between states will be shown
     * @param field          field to show the dashes around
     * @param completionTask will run when animation completes and dashes are in in place
     */
    private void buildInDashes(boolean animated, Field field, @Nullable final Runnable completionTask) {
        // The guard tests the selectedField member, not the field argument.
        if (selectedField == null) {
            return;
        }

        // set visibility and size
        verticalDashes.setVisibility(View.VISIBLE);
        horizontalDashes.setVisibility(View.VISIBLE);
        // size dashes to field
        updateSizeOfDashedLines((float) field.getWidth(), (float) field.getHeight());

        // animate or complete right away
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                // show dashes fully
                verticalDashes.setAlpha(1.0f);
                horizontalDashes.setAlpha(1.0f);
                if (completionTask != null) {
                    completionTask.run();
                }
            }
        };
        if (animated) {
            // The animation starts from the current alpha, so interrupting a fade-out continues
            // from the partial opacity instead of jumping.
            ValueAnimator animator = ValueAnimator.ofFloat(verticalDashes.getAlpha(), 1.0f);
            animator.setDuration(FADE_ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = ((Float) (valueAnimator.getAnimatedValue())).floatValue();
                    // update opacity of dashes
                    verticalDashes.setAlpha(value);
                    horizontalDashes.setAlpha(value);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancellation also runs endAction, so the dashes end fully visible however
                    // the animation stops.
                    endAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            endAction.run();
        }
    }

    /**
     * Builds out the dashed lines around a field;
     *
     * @param animated       animation between states will be shown
     * @param completionTask will run when animation completes and dashes are out of place
     */
    private void buildOutDashes(boolean animated, @Nullable final Runnable completionTask) {

        // animate or complete right away
        final Runnable endAction = new Runnable() {
            @Override
            public void run() {
                verticalDashes.setAlpha(0.0f);
                horizontalDashes.setAlpha(0.0f);
                verticalDashes.setVisibility(View.INVISIBLE);
                horizontalDashes.setVisibility(View.INVISIBLE);
                if (completionTask != null) {
                    completionTask.run();
                }
            }
        };
        if (animated) {
            ValueAnimator animator = ValueAnimator.ofFloat(verticalDashes.getAlpha(), 0.0f);
            animator.setDuration(FADE_ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = ((Float) (valueAnimator.getAnimatedValue())).floatValue();
                    verticalDashes.setAlpha(value);
                    horizontalDashes.setAlpha(value);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancellation still leaves the dashes at alpha 0 and INVISIBLE.
                    endAction.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            endAction.run();
        }
    }

    /**
     * Helper method that updates the size of the dashed lines for the selected field frame size.
     *
     * @param newSelectedFieldWidth  width of the selected field
     * @param newSelectedFieldHeight height of the selected field
     */
    private void updateSizeOfDashedLines(float newSelectedFieldWidth, float newSelectedFieldHeight) {
        // update size of dashed lines
        horizontalDashes.getLayoutParams().height = (int) convertLengthFromCurrentPageToView(newSelectedFieldHeight);
        // The horizontal dashes take the field height and the vertical dashes the field width,
        // both converted to view pixels. requestLayout applies the changed params.
        verticalDashes.getLayoutParams().width = (int) convertLengthFromCurrentPageToView(newSelectedFieldWidth);
        requestLayout();
    }

    /**
     * Moves the dashed lines to the new location of the corresponding field and updates their size.
     *
     * @param field corresponding field
     */
    private void moveDashesToLocationOfField(Field field) {
        // get location of field center on view
        Point currentFieldCenter = convertLocationFromCurrentPageToLocationOnView(new Point(
                (int) (field.getLeft() + field.getWidth() / 2.0),
                (int) (field.getTop() + field.getHeight() / 2.0)));
        // get Center of view
        Point viewCenter = new Point(getWidth() / 2, getHeight() / 2);
        // update dash position
        verticalDashes.setTranslationX(currentFieldCenter.x - viewCenter.x);
        // Translation is measured from this view's center. Example: a field center at (300, 800)
        // in a 1080 x 1920 view gives translations of -240 and -160.
        horizontalDashes.setTranslationY(currentFieldCenter.y - viewCenter.y);
        // The size is refreshed along with the position because resize drags change both.
        updateSizeOfDashedLines((float) field.getWidth(), (float) field.getHeight());
    }

    /**
     * Find all fields that have been hit at the given view point.
     *
     * @param startPointOnView point on view to do the test at
     */
    private void hitTestAtLocation(Point startPointOnView) {
        // check if point was hit in menu overlay layer
        for (int i = 0; i < fieldMenuLayer.getChildCount(); i++) {
            View v = fieldMenuLayer.getChildAt(i);
            if (v instanceof FieldMenu) {
                // if point was hit in field menu layer there is no need to perform test
                if (Util.viewContainsPoint(v, startPointOnView)) {
                    return;
                }
            }
        }
        // A point on an open menu returns before this clear. hitFields then stays as
        // resetTouchProperties left it at the last release, so no field behind a menu is hit.
        hitFields.clear();
        Point startPointOnCurrentPage = convertLocationFromViewToLocationOnCurrentPage(startPointOnView);
        if (listOfDocumentsToShow == null || listOfDocumentsToShow.size() == 0) {
            return;
        }
        Document doc = listOfDocumentsToShow.get(documentIndex);
        // generate list of all fields on the current page that contain the point
        for (Approval approval : doc.getApprovals()) {
            for (Field field : approval.getFields()) {
                // Field page numbers are compared with the page index inside the current document,
                // not with the transaction page index.
                if (field.getPage() == documentPageIndex &&
                        field.containsPoint(startPointOnCurrentPage)) {
                    hitFields.add(field);
                }
            }
        }
    }

    /**
     * Overridden dispatchTouchEvent() method to switch between edit mode and sign mode.
     *
     * @param ev motion event
     * @return true if event was handled
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // process touch events for each display mode individually
        switch (displayMode) {
            // NONE, EDIT_DISABLED and every mode without its own case pass touches straight to the
            // children, so fields never react to taps.
            case NONE:
                return super.dispatchTouchEvent(ev);
            case EDIT_DISABLED:
                return super.dispatchTouchEvent(ev);
            case EDIT:
                return dispatchTouchEventModeEdit(ev);
            case SIGNING:
                return dispatchTouchEventModeSigning(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Handles touch events in edit mode.
     *
     * @param ev motion event
     * @return true if event was handled
     */
    private boolean dispatchTouchEventModeEdit(MotionEvent ev) {
        // by default consume the event.
        boolean consumeEvents = true;

        Point touchPoint = new Point((int) ev.getX(), (int) ev.getY());
        // lastTouchLocation is {-1|-1} after a reset. Adopting the current point gives zero
        // displacement on the first event of a gesture.
        if (lastTouchLocation.x < 0) {
            lastTouchLocation = touchPoint;
        }

        // get finger displacement since last touch event.
        int fingerMovementX = 0, fingerMovementY = 0;
        fingerMovementX = touchPoint.x - lastTouchLocation.x;
        fingerMovementY = touchPoint.y - lastTouchLocation.y;

        // getAction() keeps the pointer-index bits, so secondary-pointer down and up events match
        // no case. They only update lastTouchLocation and go to the children.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // record the start of the interaction
                selectedField = null;
                initialTouchLocation = touchPoint;
                touchMode = TouchMode.TAP;

                hitTestAtLocation(touchPoint);
                // try to select a field and switch to tap mode
                // find best field to select - field needs to be in normal state to be selected, but choose
                // selected field with highest level if more than one field is normal.
                selectedField = null;
                // Hit fields are stored in approval order, then field order, so scanning from the
                // end picks the topmost field. Only NORMAL fields can be selected in edit mode.
                for (int i = hitFields.size() - 1; i >= 0; i--) {
                    if (hitFields.get(i).getState() == Field.FieldState.NORMAL) {
                        selectedField = hitFields.get(i);
                        break;
                    }
                }

                // check if field was selected
                if (selectedField != null) {
                    // Selection is cleared on every field of the transaction first, so at most one
                    // field is selected after this touch.
                    transaction.deselectAllFields();
                    selectedField.setSelected(true);
                    // setup geo tolerance of field - this will determine which part of field frame
                    // any point hits when dragging.  IMPORTANT: Convert viewer length to local length on page!
                    selectedField.setGeoTolerance(convertLengthFromViewToLengthOnCurrentPage(Util.convertDpToPixel(30)));
                    // check which part of field was last hit (corner, side, inside area)
                    Point startPointOnPage = convertLocationFromViewToLocationOnCurrentPage(touchPoint);
                    // selectedFieldGeo decides which move or resize mode a drag turns into. It is
                    // read only once the finger passes the tap threshold.
                    selectedFieldGeo = selectedField.getFieldGeoForLocation(new Point(startPointOnPage));

                    // notify listener about user selection.
                    if (listener != null) {
                        listener.documentViewer_userDidSelectField(selectedField);
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                switch (touchMode) {
                    // A tap with a selected field reports that field but leaves menus alone. A tap
                    // on empty space closes every open menu.
                    case TAP:
                        // user tapped on field - notify listener
                        if (selectedField != null) {
                            if (listener != null) {
                                listener.documentViewer_userDidTapField(selectedField);
                            }
                        } else {
                            // no field selected.  If there is a menu it will be hidden.
                            hideAllFieldMenus(true);
                        }
                        break;
                    case MOVE:
                    case RESIZE_LEFT:
                    case RESIZE_TOP:
                    case RESIZE_RIGHT:
                    case RESIZE_BOTTOM:
                    case RESIZE_TOP_LEFT:
                    case RESIZE_TOP_RIGHT:
                    case RESIZE_BOTTOM_LEFT:
                    case RESIZE_BOTTOM_RIGHT:
                        // store the changed field.
                        if (selectedField != null) {
                            // Frame changes are applied live during the drag. The field is handed
                            // to DraftViewModel only on release or cancel.
                            DraftViewModel.updateField(transaction, selectedField);
                            if (listener != null) {
                                listener.documentViewer_updatingFieldFrameDidEnd(selectedField);
                            }
                            pdfViewer.invalidate();
                        }
                        break;
                    default:
                        break;
                }
                // ACTION_CANCEL takes the same path as ACTION_UP, so a cancelled drag still stores
                // the field. The touch state is reset before the dashes fade out.
                resetTouchProperties();
                buildOutDashes(true, null);
                break;
            // A gesture leaves TAP only once, when the finger first passes
            // MAX_TOUCH_MOVEMENT_ON_TAP pixels from the down point. Later events keep the chosen
            // mode until release.
            case MotionEvent.ACTION_MOVE:
                // If the user's finger has moved further than a tap allows we change from tap mode to move mode.
                if (Util.distanceBetweenPoints(touchPoint, initialTouchLocation) > MAX_TOUCH_MOVEMENT_ON_TAP &&
                        touchMode == TouchMode.TAP) {
                    // if we are still in tap mode by now and a field was selected, we have to switch the touch mode
                    // to a move or resize option.
                    if (selectedField != null) {
                        // find touch mode
                        switch (selectedFieldGeo) {
                            case INSIDE:
                                touchMode = TouchMode.MOVE;
                                break;
                            case OUTSIDE:
                                touchMode = TouchMode.TAP;
                                break;
                            case CORNER_TOP_LEFT:
                                touchMode = TouchMode.RESIZE_TOP_LEFT;
                                break;
                            case CORNER_BOTTOM_LEFT:
                                touchMode = TouchMode.RESIZE_BOTTOM_LEFT;
                                break;
                            case CORNER_TOP_RIGHT:
                                touchMode = TouchMode.RESIZE_TOP_RIGHT;
                                break;
                            case CORNER_BOTTOM_RIGHT:
                                touchMode = TouchMode.RESIZE_BOTTOM_RIGHT;
                                break;
                            case EDGE_LEFT:
                                touchMode = TouchMode.RESIZE_LEFT;
                                break;
                            case EDGE_TOP:
                                touchMode = TouchMode.RESIZE_TOP;
                                break;
                            case EDGE_RIGHT:
                                touchMode = TouchMode.RESIZE_RIGHT;
                                break;
                            case EDGE_BOTTOM:
                                touchMode = TouchMode.RESIZE_BOTTOM;
                                break;
                            default:
                                touchMode = TouchMode.TAP;
                        }
                        // user cannot move or resize completed fields - stay in tap mode,
                        // which will notify the listener via documentViewer_userDidTapField.
                        if (selectedField.getState() == Field.FieldState.ACCEPTED || selectedField.getState() == Field.FieldState.SIGNED) {
                            // ACCEPTED and SIGNED fields stay in TAP, so a release reports a tap
                            // and the PDF view keeps receiving the drag.
                            touchMode = TouchMode.TAP;
                        }
                        // user started moving or resizing the field
                        if (touchMode != TouchMode.TAP && touchMode != TouchMode.NONE) {
                            // Checkboxes and radio buttons cannot be resized.  so move the field by dragging
                            // inside the box.
                            if (selectedField.getFieldType() == Field.FieldType.CHECKBOX || selectedField.getFieldType() == Field.FieldType.RADIO) {
                                // Any corner or edge grab on a checkbox or radio field becomes a
                                // plain move, so their size never changes here.
                                touchMode = TouchMode.MOVE;
                            }
                            // build in dashes and notify listener about updating field frame
                            buildInDashes(true, selectedField, null);
                            // Dashes fade in and the listener is told about the begin only on the
                            // transition out of TAP, which happens once per gesture.
                            if (listener != null) {
                                listener.documentViewer_updatingFieldFrameDidBegin(selectedField);
                            }
                        }
                    }
                }

                // convert finger movement to page coordinates
                double fingerMovementDeltaXOnPage = convertLengthFromViewToLengthOnCurrentPage(fingerMovementX);
                double fingerMovementDeltaYOnPage = convertLengthFromViewToLengthOnCurrentPage(fingerMovementY);
                double fingerMovementX1 = 0, fingerMovementY1 = 0, fingerMovementX2 = 0, fingerMovementY2 = 0;

                // Compute changes to the field frame according to the current touch mode.
                Page currentPage = listOfDocumentsToShow.get(documentIndex).getPages().get(documentPageIndex);
                // Left and top drags put the page delta into the first pair and its negation into
                // the second pair. Right and bottom drags touch only the second pair. Example:
                // dragging the left edge 10 view pixels left at zoom 2 gives X1 = -5 and X2 = 5.
                switch (touchMode) {
                    case MOVE:
                        fingerMovementX1 = fingerMovementDeltaXOnPage;
                        fingerMovementY1 = fingerMovementDeltaYOnPage;
                        break;
                    case RESIZE_LEFT:
                        fingerMovementX1 = fingerMovementDeltaXOnPage;
                        fingerMovementX2 = -fingerMovementDeltaXOnPage;
                        break;
                    case RESIZE_TOP:
                        fingerMovementY1 = fingerMovementDeltaYOnPage;
                        fingerMovementY2 = -fingerMovementDeltaYOnPage;
                        break;
                    case RESIZE_RIGHT:
                        fingerMovementX2 = fingerMovementDeltaXOnPage;
                        break;
                    case RESIZE_BOTTOM:
                        fingerMovementY2 = fingerMovementDeltaYOnPage;
                        break;
                    case RESIZE_TOP_LEFT:
                        fingerMovementX1 = fingerMovementDeltaXOnPage;
                        fingerMovementX2 = -fingerMovementDeltaXOnPage;
                        fingerMovementY1 = fingerMovementDeltaYOnPage;
                        fingerMovementY2 = -fingerMovementDeltaYOnPage;
                        break;
                    case RESIZE_TOP_RIGHT:
                        fingerMovementX2 = fingerMovementDeltaXOnPage;
                        fingerMovementY1 = fingerMovementDeltaYOnPage;
                        fingerMovementY2 = -fingerMovementDeltaYOnPage;
                        break;
                    case RESIZE_BOTTOM_LEFT:
                        fingerMovementX1 = fingerMovementDeltaXOnPage;
                        fingerMovementY2 = fingerMovementDeltaYOnPage;
                        fingerMovementX2 = -fingerMovementDeltaXOnPage;
                        break;
                    case RESIZE_BOTTOM_RIGHT:
                        fingerMovementX2 = fingerMovementDeltaXOnPage;
                        fingerMovementY2 = fingerMovementDeltaYOnPage;
                        break;
                    default:
                        break;
                }

                // All four deltas stay zero unless touchMode is MOVE or a RESIZE mode. Those modes
                // are set only above, when selectedField is non-null, so transformFrame never runs
                // without a selected field.
                if (fingerMovementX1 != 0 || fingerMovementY1 != 0 || fingerMovementX2 != 0 || fingerMovementY2 != 0) {
                    // only transform frame if necessary (ie we have an actual changes)
                    selectedField.transformFrame(fingerMovementX1, fingerMovementY1, fingerMovementX2, fingerMovementY2, currentPage.getWidth(), currentPage.getHeight());
                    // update dash position
                    moveDashesToLocationOfField(selectedField);
                    // redraw to show the changed field
                    pdfViewer.invalidate();
                    // hide any menu that was shown.
                    hideAllFieldMenus(true);
                }

            // ACTION_MOVE has no break and falls through to here, which only breaks.
            default:
                break;
        }
        // At the end of each touch event, we update lastTouchLocation.
        lastTouchLocation = touchPoint;

        // while moving or resizing a field, the PDF view does not get the event
        if (touchMode == TouchMode.MOVE ||
                touchMode == TouchMode.RESIZE_TOP_LEFT ||
                touchMode == TouchMode.RESIZE_TOP_RIGHT ||
                touchMode == TouchMode.RESIZE_BOTTOM_LEFT ||
                touchMode == TouchMode.RESIZE_BOTTOM_RIGHT ||
                touchMode == TouchMode.RESIZE_LEFT ||
                touchMode == TouchMode.RESIZE_TOP || touchMode == TouchMode.RESIZE_RIGHT ||
                touchMode == TouchMode.RESIZE_BOTTOM) {
            // consume event without passing it on
            consumeEvents = true;
        } else {
            // let the PDF view process the event
            consumeEvents = super.dispatchTouchEvent(ev);
        }
        return consumeEvents;
    }

    /**
     * Handles touch events in signing mode.
     *
     * @param ev motion event
     * @return true if event was handled
     */
    private boolean dispatchTouchEventModeSigning(MotionEvent ev) {
        // Look for a field to tap if there was a tap gesture.

        Point touchPoint = new Point((int) ev.getX(), (int) ev.getY());

        switch (ev.getAction()) {
            // Unlike edit mode, nothing is selected on touch down. Only the hit list is recorded.
            case MotionEvent.ACTION_DOWN:
                // record the start of the interaction
                selectedField = null;
                initialTouchLocation = touchPoint;
                touchMode = TouchMode.TAP;

                hitTestAtLocation(touchPoint);
                break;
            // On release, a tap picks the topmost hit field that is NORMAL or ACCEPTED. Fields in
            // other states let the tap pass to fields beneath them.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // check if there was a tap gesture
                if (touchMode == TouchMode.TAP && hitFields.size() > 0) {
                    // find best field to select - iterate through fields and find one
                    // that is normal or accepted.  Find one with highest index (on top).
                    for (int i = hitFields.size() - 1; i >= 0; i--) {
                        if (hitFields.get(i).getState() == Field.FieldState.NORMAL ||
                                hitFields.get(i).getState() == Field.FieldState.ACCEPTED) {
                            selectedField = hitFields.get(i);
                            if (listener != null) {
                                listener.documentViewer_userDidTapField(selectedField);
                            }
                            break;
                        }
                    }
                }
                resetTouchProperties();
                break;
            case MotionEvent.ACTION_MOVE:
                // If the user's finger has moved further than a tap allows we change from tap mode to move mode.
                if (Util.distanceBetweenPoints(touchPoint, initialTouchLocation) > MAX_TOUCH_MOVEMENT_ON_TAP &&
                        touchMode == TouchMode.TAP) {
                    // Passing the threshold only cancels the tap. Fields are never moved in
                    // signing mode.
                    touchMode = TouchMode.MOVE;
                }
        }
        // Every event reaches the children, so scrolling and zooming keep working while taps are
        // detected.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reset properties of this view having to do with touch events to intial values.  This should be called after dispatching
     * of a touch event.
     */
    private void resetTouchProperties() {
        // The -1 coordinates mark "no touch yet" for dispatchTouchEventModeEdit.
        touchMode = TouchMode.NONE;
        hitFields.clear();
        selectedField = null;
        initialTouchLocation = new Point(-1, -1);
        lastTouchLocation = new Point(-1, -1);
        // reset field geo
        selectedFieldGeo = Field.FieldGeo.OUTSIDE;
    }
    // OnPageChangeListener

    @Override
    public void onPageChanged(int index, int pageCount) {
    }

    @Override
    public void onPageChangedWithIndexes(int newTransactionPageIndex, int newDocumentPageIndex, int newDocumentIndex) {
        // Record the new indexes; notify the listener right away only if the page change is not animated.
        documentPageIndex = newDocumentPageIndex;
        transactionPageIndex = newTransactionPageIndex;
        // newDocumentIndex is not stored here, because documentIndex only changes in
        // onDocumentChange. With animation on, the listener waits for onPageAnimationDidEnd, so
        // the indicator shows only the final page.
        if (!pdfViewer.isShowPageWithAnimation()) {
            animationPageIndex = newTransactionPageIndex;
            // notify delegate about new transaction page
            if (listener != null) {
                listener.documentViewer_currentlyShowingPageChanged(documentIndex, documentPageIndex, transactionPageIndex);
            }
        }
    }

    @Override
    public void onPageAnimationDidEnd(int newTransactionPageIndex, int newDocumentPageIndex, int newDocumentIndex) {
        // When the page change animation ends we record the values and decide if we should issue
        // the listener callback.
        documentPageIndex = newDocumentPageIndex;
        transactionPageIndex = newTransactionPageIndex;

        // Issue listener update if value has changed since we stored it during the animation.
        if (newTransactionPageIndex != animationPageIndex) {
            // After an unanimated change animationPageIndex already matches, so the listener is
            // not told twice about the same page.
            animationPageIndex = newTransactionPageIndex;
            // notify delegate about new transaction page
            if (listener != null) {
                listener.documentViewer_currentlyShowingPageChanged(documentIndex, documentPageIndex, transactionPageIndex);
            }
        }
        // redraw the page once the animation is done
        redraw();
    }

    @Override
    public void onDocumentChange(int newDocumentIndex) {
        // set new document index and notify delegate
        if (listOfDocumentsToShow == null || newDocumentIndex >= listOfDocumentsToShow.size()) {
            return;
        }
        // Out-of-range indexes are ignored above. The toast is shown before the listener hears
        // about the change.
        documentIndex = newDocumentIndex;
        // toast document change
        toastDocumentName();
        if (listener != null) {
            if (listOfDocumentsToShow == null || listOfDocumentsToShow.size() == 0) {
                return;
            }
            Document newCurrentDocument = listOfDocumentsToShow.get(documentIndex);
            listener.documentViewer_didChangeToNewDocument(newCurrentDocument);
        }
    }

    // OnLoadCompleteListener
    @Override
    public void loadComplete(int pageCount) {
        // Loading the pdf file is complete.  Notify delegate.
        if (listener != null) {
            listener.documentViewer_loadingDidFinish();
            if (listOfDocumentsToShow != null && listOfDocumentsToShow.size() > 0) {
                // The indexes still hold the values left by resetProperties unless page callbacks
                // arrived first, so this usually reports document 0, page 0.
                Document currentDoc = listOfDocumentsToShow.get(documentIndex);
                listener.documentViewer_didChangeToNewDocument(currentDoc);
                listener.documentViewer_currentlyShowingPageChanged(documentIndex, documentPageIndex, transactionPageIndex);
            }
        }
    }

    // OnDrawListener

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedIndex) {
    }

    @Override
    public void onLayerDrawnWithIndexes(Canvas canvas, float pageWidth, float pageHeight, int displayedTransactionPageIndex,
                                        int displayedDocumentPageIndex, int displayedDocumentIndex) {
        // validate
        if (listOfDocumentsToShow == null || listOfDocumentsToShow.size() == 0) {
            return;
        }

        // Draw fields according to display mode, offset by the position of the displayed page.
        float xOffset = -(pageWidth * displayedTransactionPageIndex);
        // These offsets shift field drawing to the displayed page. Example: transaction page 2
        // with 612 x 792 pages gives xOffset -1224 and yOffset 1584.
        float yOffset = pageHeight * displayedTransactionPageIndex;

        // COMPLETED and WAITING_FOR_COMPLETION draw fields, but dispatchTouchEvent gives them no
        // field taps.
        switch (displayMode) {
            case NONE:
                break;
            case EDIT_DISABLED:
                drawAllTransactionFieldsOnCanvas(canvas, xOffset, yOffset);
                // The screen is logged each time a layer is drawn, not once per visit.
                AnalyticsTracker.logScreen(AnalyticsTracker.Screen.TRANSACTION_REVIEW_SCREEN);
                break;
            case EDIT:
                drawAllTransactionFieldsOnCanvas(canvas, xOffset, yOffset);
                AnalyticsTracker.logScreen(AnalyticsTracker.Screen.TRANSACTION_EDITOR_SCREEN);
                break;
            case SIGNING:
                drawTransactionFieldsForSigningModeOnCanvas(canvas, xOffset, yOffset);
                AnalyticsTracker.logScreen(AnalyticsTracker.Screen.SIGN_TRANSACTION_SCREEN);
                break;
            case COMPLETED:
                drawTransactionFieldsForModeCompletedOnCanvas(canvas, xOffset, yOffset);
                AnalyticsTracker.logScreen(AnalyticsTracker.Screen.TRANSACTION_REVIEW_SCREEN);
                break;
            case WAITING_FOR_COMPLETION:
                drawAllTransactionFieldsOnCanvas(canvas, xOffset, yOffset);
                AnalyticsTracker.logScreen(AnalyticsTracker.Screen.SIGN_TRANSACTION_SCREEN);
                break;
        }
    }

    /**
     * Draw all the field on the current canvas.
     *
     * @param canvas current canvas
     * @param x      x offset
     * @param y      y offset
     */
    private void drawAllTransactionFieldsOnCanvas(Canvas canvas, float x, float y) {
        // Fields are filtered by the documentIndex and documentPageIndex members, not by the
        // displayed indexes passed to onLayerDrawnWithIndexes.
        Document doc = listOfDocumentsToShow.get(documentIndex);
        for (Approval approval : doc.getApprovals()) {
            for (Field field : approval.getFields()) {
                // skip field, if not on current page
                if (field.getPage() != documentPageIndex) {
                    continue;
                }
                field.drawOnCanvas(canvas, getZoomLevelForDisplayedPage(), x, y);
            }
        }
    }

    /**
     * draw all fields for mode "completed" on the current canvas
     *
     * @param canvas current canvas
     * @param x      x offset
     * @param y      y offset
     */
    private void drawTransactionFieldsForModeCompletedOnCanvas(Canvas canvas, float x, float y) {
        Document doc = listOfDocumentsToShow.get(documentIndex);
        for (Approval approval : doc.getApprovals()) {
            for (Field field : approval.getFields()) {
                // skip field, if not on current page
                if (field.getPage() != documentPageIndex ) {
                    continue;
                }
                // Completed mode uses the same filter as signing mode: only fields reporting
                // needsDisplayInSigningMode are drawn.
                if (field.needsDisplayInSigningMode()) {
                    field.drawOnCanvas(canvas, getZoomLevelForDisplayedPage(), x, y);
                }
            }
        }
    }

    /**
     * Draw all relevant fields of transaction for signing mode on the current canvas.
     *
     * @param canvas current canvas
     * @param x      x offset
     * @param y      y offset
     */
    private void drawTransactionFieldsForSigningModeOnCanvas(Canvas canvas, float x, float y) {
        Document doc = listOfDocumentsToShow.get(documentIndex);
        for (Approval approval : doc.getApprovals()) {
            for (Field field : approval.getFields()) {
                // skip field, if not on current page
                if (field.getPage() != documentPageIndex) {
                    continue;
                }
                // verify neededDisplayInSigningMode for field type
                if (!field.needsDisplayInSigningMode()) {
                    continue;
                }
                field.drawOnCanvas(canvas, getZoomLevelForDisplayedPage(), x, y);
            }
        }
    }

    // OnErrorListener
    @Override
    public void onError(Throwable t) {
        t.printStackTrace();
        if (listener != null) {
            listener.documentViewer_loadingDidFail();
        }
    }

    // OnThumbnail listener
    @Override
    public void onThumbnailCreationSuccess(final int index) {
        // inform listener that thumbnails are generated
        if (listener != null) {
            // The index is ignored. The listener gets one call per success callback.
            listener.documentViewer_didFinishGeneratingThumbnails(true);
        }
    }

    @Override
    public void onThumbnailCreationFailure(final int index) {
        // inform listener that thumbnails creation failed
        if (listener != null) {
            listener.documentViewer_didFinishGeneratingThumbnails(false);
        }
    }

    @Override
    public void onThumbnailCreationProgress(final int index) {
    }

    // FieldMenuListener
    @Override
    public void userDidTapMenuItemForField(FieldMenu menu, Field field, FieldMenu.FieldMenuItem item) {
        // The menu fades out after the listener call in every case.
        if (listener != null) {
            listener.documentViewer_DidTapItemOnFieldPreparationMenu(field, item);
        }
        // animate out menu
        menu.buildOutAnimated(true);
    }

    @Override
    public void buildInAnimationFinished(FieldMenu menu) {

    }

    /**
     * This is the only place menus leave fieldMenuLayer. hideMenuForField, hideAllFieldMenus and
     * menu taps only start the fade.
     */
    @Override
    public void buildOutAnimationFinished(FieldMenu menu) {
        // remove field menu from view
        fieldMenuLayer.removeView(menu);
    }
}
