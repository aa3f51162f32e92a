package com.renbedex.sdk.pdfviewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.renbedex.sdk.pdfviewer.listener.OnDecodeAsyncTaskCompleteListener;
import com.renbedex.sdk.pdfviewer.listener.OnDocumentChangeListener;
import com.renbedex.sdk.pdfviewer.listener.OnDrawListener;
import com.renbedex.sdk.pdfviewer.listener.OnErrorListener;
import com.renbedex.sdk.pdfviewer.listener.OnLoadCompleteListener;
import com.renbedex.sdk.pdfviewer.listener.OnPageChangeListener;
import com.renbedex.sdk.pdfviewer.model.PagePart;
import com.renbedex.sdk.pdfviewer.util.NumberUtils;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows the pages of several PDF files as one vertical strip, in the order of the files, with no
 * gap between pages. Every page is drawn at the same scale (pixels per PDF point): at zoom 1 the
 * widest page fills the view's width, narrower pages are centred.
 * <p>
 * The current page is the page under the middle of the view (the first page when the strip is
 * at its top, the last one when it is at its bottom). Page indexes come in two forms: the index
 * among the pages of all documents ("transaction page") and the index inside its document.
 * <p>
 * Pages are rendered to bitmaps on a background thread, only those in view and next to it.
 */
public class PDFView extends View {

    private static final String TAG = PDFView.class.getSimpleName();

    private static final float MINIMUM_ZOOM = 1f;
    private static final float MAXIMUM_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private static final long ANIMATION_DURATION = 400;

    /**
     * Largest page bitmap, in pixels; larger zooms show that bitmap stretched.
     */
    private static final float MAX_BITMAP_PIXELS = 4000000f;

    /**
     * One thread renders for every PDFView, so a document is never used by two threads at once.
     */
    private static final ExecutorService RENDER_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "PDFView renderer");
            thread.setDaemon(true);
            return thread;
        }
    });

    // region Fields

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint blankPagePaint = new Paint();
    private final RectF pageRect = new RectF();

    private boolean swipeEnabled = true;
    private boolean doubletapEnabled = true;
    private boolean bestQuality = false;
    private boolean showPageWithAnimation = true;

    private OnPageChangeListener onPageChangeListener;
    private OnLoadCompleteListener onLoadCompleteListener;
    private OnDrawListener onDrawListener;
    private OnDocumentChangeListener onDocumentChangeListener;
    private OnErrorListener onErrorListener;

    private DecodingAsyncTask decodingTask;
    private PdfiumCore pdfiumCore;
    private List<PdfDocument> documents;

    /**
     * Counts loads and recycles; a rendering started for an older one is dropped.
     */
    private volatile int loadId = 0;

    /**
     * Pages in view and next to it; the render thread skips pages outside.
     */
    private volatile int wantedFirstPage = -1, wantedLastPage = -1;

    // Layout of the strip, per transaction page; sizes in PDF points.
    private int[] documentOfPage;
    private int[] pageInDocument;
    private int[] firstPageOfDocument;
    private float[] pageWidths;
    private float[] pageHeights;
    private float[] pageTops;
    private float maxPageWidth;
    private float stripHeight;

    /**
     * Pixels per PDF point at zoom 1.
     */
    private float baseScale = 0;
    private float zoom = MINIMUM_ZOOM;
    // Position of the strip's top left corner in the view.
    private float stripLeft = 0, stripTop = 0;

    private int currentPage = -1;
    private int currentDocument = -1;

    // goToPage asked for before the pages could be laid out.
    private int pendingDocument = -1, pendingPageInDocument = -1;

    private ValueAnimator animator;

    /**
     * True while a finger drags the pages.
     */
    private boolean scrolling = false;

    private final SparseArray<PagePart> pageParts = new SparseArray<>();
    private final SparseArray<Float> pendingRenders = new SparseArray<>();

    // endregion

    // region Life Cycle

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        blankPagePaint.setColor(Color.WHITE);
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Starts configuring the view to show the given PDF files; document index = index in the list.
     */
    public Configurator fromFiles(List<File> files) {
        return new Configurator(files);
    }

    /**
     * True renders pages as ARGB_8888 bitmaps, false as RGB_565 (half the memory).
     */
    public void useBestQuality(boolean bestQuality) {
        this.bestQuality = bestQuality;
    }

    /**
     * Releases the documents and the rendered pages; the view shows nothing until the next load.
     */
    public void recycle() {
        loadId++;
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
        if (decodingTask != null) {
            decodingTask.cancel(false);
            decodingTask = null;
        }
        pageParts.clear();
        pendingRenders.clear();
        wantedFirstPage = -1;
        wantedLastPage = -1;
        if (documents != null) {
            final PdfiumCore core = pdfiumCore;
            final List<PdfDocument> documentsToClose = documents;
            // Closed on the render thread, after any rendering still queued for them.
            RENDER_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    for (PdfDocument document : documentsToClose) {
                        core.closeDocument(document);
                    }
                }
            });
        }
        documents = null;
        pdfiumCore = null;
        documentOfPage = null;
        pageInDocument = null;
        firstPageOfDocument = null;
        pageWidths = null;
        pageHeights = null;
        pageTops = null;
        baseScale = 0;
        zoom = MINIMUM_ZOOM;
        stripLeft = 0;
        stripTop = 0;
        currentPage = -1;
        currentDocument = -1;
        pendingDocument = -1;
        pendingPageInDocument = -1;
        invalidate();
    }

    private void load(List<File> files) {
        recycle();
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        decodingTask = new DecodingAsyncTask(paths, getContext(), new OnDecodeAsyncTaskCompleteListener() {
            @Override
            public void onDecodeTaskLoadComplete(List<PdfDocument> documents, PdfiumCore core) {
                decodingTask = null;
                documentsLoaded(documents, core);
            }

            @Override
            public void onDecodeTaskLoadError(Throwable t) {
                decodingTask = null;
                loadError(t);
            }
        });
        decodingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void documentsLoaded(List<PdfDocument> loadedDocuments, PdfiumCore core) {
        documents = loadedDocuments;
        pdfiumCore = core;

        firstPageOfDocument = new int[documents.size()];
        int pageCount = 0;
        for (int i = 0; i < documents.size(); i++) {
            firstPageOfDocument[i] = pageCount;
            pageCount += core.getPageCount(documents.get(i));
        }

        documentOfPage = new int[pageCount];
        pageInDocument = new int[pageCount];
        pageWidths = new float[pageCount];
        pageHeights = new float[pageCount];
        pageTops = new float[pageCount];
        maxPageWidth = 0;
        stripHeight = 0;
        int page = 0;
        for (int i = 0; i < documents.size(); i++) {
            PdfDocument document = documents.get(i);
            int count = core.getPageCount(document);
            for (int j = 0; j < count; j++) {
                core.openPage(document, j);
                documentOfPage[page] = i;
                pageInDocument[page] = j;
                pageWidths[page] = core.getPageWidthPoint(document, j);
                pageHeights[page] = core.getPageHeightPoint(document, j);
                pageTops[page] = stripHeight;
                stripHeight += pageHeights[page];
                maxPageWidth = Math.max(maxPageWidth, pageWidths[page]);
                page++;
            }
        }

        if (pageCount > 0) {
            currentPage = 0;
            currentDocument = 0;
        }
        updateBaseScale();

        if (onLoadCompleteListener != null) {
            onLoadCompleteListener.loadComplete(pageCount);
        }

        if (isReady()) {
            moveTo(stripLeft, stripTop, currentPage);
            goToPendingPage();
        }
    }

    /**
     * Called when loading the documents failed; tells the error listener.
     */
    public void loadError(Throwable t) {
        recycle();
        if (onErrorListener != null) {
            onErrorListener.onError(t);
        } else {
            Log.e(TAG, "Could not load the PDF files", t);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (documents == null) {
            return;
        }
        float oldScale = baseScale;
        updateBaseScale();
        if (!isReady()) {
            return;
        }
        if (oldScale > 0) {
            stripLeft *= baseScale / oldScale;
            stripTop *= baseScale / oldScale;
        }
        moveTo(stripLeft, stripTop, currentPage);
        goToPendingPage();
    }

    private void updateBaseScale() {
        baseScale = (maxPageWidth > 0 && getWidth() > 0) ? getWidth() / maxPageWidth : 0;
    }

    /**
     * True once the documents are open and the view has a size to lay the pages out in.
     */
    private boolean isReady() {
        return documents != null && baseScale > 0 && pageWidths.length > 0;
    }

    // endregion

    // region Position

    public float getZoom() {
        return zoom;
    }

    /**
     * Width in pixels of the current page at zoom 1.
     */
    public float getOptimalPageWidth() {
        if (!isReady() || currentPage < 0) {
            return getWidth();
        }
        return pageWidths[currentPage] * baseScale;
    }

    /**
     * Left edge of the current page in the view, in pixels.
     */
    public float getCurrentXOffset() {
        if (!isReady() || currentPage < 0) {
            return stripLeft;
        }
        return pageLeft(currentPage);
    }

    /**
     * Top edge of the first page in the view, in pixels (negative once scrolled down).
     */
    public float getCurrentYOffset() {
        return stripTop;
    }

    public void setShowPageWithAnimation(boolean showPageWithAnimation) {
        this.showPageWithAnimation = showPageWithAnimation;
    }

    public boolean isShowPageWithAnimation() {
        return showPageWithAnimation;
    }

    /**
     * Scrolls the given page of the given document to the top of the view, animated if
     * isShowPageWithAnimation(). Before the pages are laid out, the move waits until they are.
     */
    public void goToPage(int documentIndex, int pageIndexInDocument) {
        if (!isReady()) {
            pendingDocument = documentIndex;
            pendingPageInDocument = pageIndexInDocument;
            return;
        }
        int document = NumberUtils.limit(documentIndex, 0, firstPageOfDocument.length - 1);
        int lastPage = (document + 1 < firstPageOfDocument.length ? firstPageOfDocument[document + 1] : pageWidths.length) - 1;
        int page = NumberUtils.limit(firstPageOfDocument[document] + pageIndexInDocument, firstPageOfDocument[document], lastPage);
        float top = -pageTops[page] * baseScale * zoom;
        if (showPageWithAnimation) {
            animateTo(stripLeft, top, page, ANIMATION_DURATION);
        } else {
            stopAnimation();
            moveTo(stripLeft, top, page);
        }
    }

    private void goToPendingPage() {
        if (pendingDocument >= 0) {
            int document = pendingDocument;
            int page = pendingPageInDocument;
            pendingDocument = -1;
            pendingPageInDocument = -1;
            goToPage(document, page);
        }
    }

    private float pageLeft(int page) {
        return stripLeft + (maxPageWidth - pageWidths[page]) * baseScale * zoom / 2;
    }

    /**
     * Puts the strip's top left corner at (x, y), kept so the strip covers the view as far as it
     * can, then updates the current page (to forcedPage if it is not -1) and the rendering.
     */
    private void moveTo(float x, float y, int forcedPage) {
        float scale = baseScale * zoom;
        float stripWidth = maxPageWidth * scale;
        float height = stripHeight * scale;
        stripLeft = Math.max(Math.min(x, 0), getWidth() - stripWidth);
        stripTop = height <= getHeight() ? 0 : Math.max(Math.min(y, 0), getHeight() - height);
        setCurrentPage(forcedPage >= 0 ? forcedPage : findCurrentPage());
        loadPages();
        invalidate();
    }

    private void zoomTo(float newZoom, float focusX, float focusY) {
        newZoom = Math.max(MINIMUM_ZOOM, Math.min(newZoom, MAXIMUM_ZOOM));
        float ratio = newZoom / zoom;
        zoom = newZoom;
        moveTo(focusX - (focusX - stripLeft) * ratio, focusY - (focusY - stripTop) * ratio, -1);
    }

    private int findCurrentPage() {
        float scale = baseScale * zoom;
        if (stripTop >= 0) {
            return 0;
        }
        if (stripTop <= getHeight() - stripHeight * scale) {
            return pageTops.length - 1;
        }
        float middle = (getHeight() / 2f - stripTop) / scale;
        int page = 0;
        while (page + 1 < pageTops.length && pageTops[page + 1] <= middle) {
            page++;
        }
        return page;
    }

    /**
     * Reports a new current page: first the document change if any, then the page change.
     */
    private void setCurrentPage(int page) {
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        int document = documentOfPage[page];
        if (document != currentDocument) {
            currentDocument = document;
            if (onDocumentChangeListener != null) {
                onDocumentChangeListener.onDocumentChange(document);
            }
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(page, pageWidths.length);
            onPageChangeListener.onPageChangedWithIndexes(page, pageInDocument[page], document);
        }
    }

    /**
     * Reports that a scroll, fling, zoom or animated page change came to rest.
     */
    private void moveEnded() {
        if (onPageChangeListener != null && isReady() && currentPage >= 0) {
            onPageChangeListener.onPageAnimationDidEnd(currentPage, pageInDocument[currentPage], currentDocument);
        }
    }

    private void animateTo(final float x, final float y, final int forcedPage, long duration) {
        stopAnimation();
        final float startX = stripLeft;
        final float startY = stripTop;
        final ValueAnimator newAnimator = ValueAnimator.ofFloat(0f, 1f);
        newAnimator.setDuration(duration);
        newAnimator.setInterpolator(new DecelerateInterpolator());
        newAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != animator) {
                    return;
                }
                float fraction = (Float) animation.getAnimatedValue();
                moveTo(startX + (x - startX) * fraction, startY + (y - startY) * fraction, -1);
            }
        });
        newAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation != animator) {
                    return;
                }
                animator = null;
                moveTo(x, y, forcedPage);
                moveEnded();
            }
        });
        animator = newAnimator;
        newAnimator.start();
    }

    /**
     * Stops a running animation where it is, reporting the move as ended.
     */
    private void stopAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
            moveEnded();
        }
    }

    // endregion

    // region Touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isReady()) {
            return true;
        }
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrolling) {
            scrolling = false;
            if (animator == null) {
                moveEnded();
            }
        }
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            stopAnimation();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!swipeEnabled) {
                return false;
            }
            scrolling = true;
            moveTo(stripLeft - distanceX, stripTop - distanceY, -1);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!swipeEnabled) {
                return false;
            }
            float scale = baseScale * zoom;
            Scroller scroller = new Scroller(getContext());
            scroller.fling((int) stripLeft, (int) stripTop, (int) velocityX, (int) velocityY,
                    (int) Math.min(getWidth() - maxPageWidth * scale, 0), 0,
                    (int) Math.min(getHeight() - stripHeight * scale, 0), 0);
            scrolling = false;
            animateTo(scroller.getFinalX(), scroller.getFinalY(), -1, scroller.getDuration());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!doubletapEnabled) {
                return false;
            }
            zoomTo(zoom < DOUBLE_TAP_ZOOM ? DOUBLE_TAP_ZOOM : MINIMUM_ZOOM, e.getX(), e.getY());
            moveEnded();
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // The detector still reports the pinch in progress until this call returns.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadPages();
                }
            });
            moveEnded();
        }
    }

    // endregion

    // region Rendering

    /**
     * Renders the pages in view and next to it that have no bitmap at the current scale yet, and
     * drops the bitmaps of the other pages. Not during a pinch: the bitmaps are stretched meanwhile.
     */
    public void loadPages() {
        if (!isReady() || getHeight() == 0 || scaleGestureDetector.isInProgress()) {
            return;
        }
        float scale = baseScale * zoom;
        int first = -1, last = -1;
        for (int i = 0; i < pageTops.length; i++) {
            float top = stripTop + pageTops[i] * scale;
            if (top >= getHeight()) {
                break;
            }
            if (top + pageHeights[i] * scale > 0) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        if (first < 0) {
            return;
        }
        first = Math.max(first - 1, 0);
        last = Math.min(last + 1, pageTops.length - 1);
        wantedFirstPage = first;
        wantedLastPage = last;

        for (int k = pageParts.size() - 1; k >= 0; k--) {
            if (pageParts.keyAt(k) < first || pageParts.keyAt(k) > last) {
                pageParts.removeAt(k);
            }
        }
        for (int page = first; page <= last; page++) {
            float renderScale = Math.min(scale, (float) Math.sqrt(MAX_BITMAP_PIXELS / (pageWidths[page] * pageHeights[page])));
            PagePart part = pageParts.get(page);
            if (part != null && Math.abs(part.getRenderScale() - renderScale) < renderScale * 0.05f) {
                continue;
            }
            Float pending = pendingRenders.get(page);
            if (pending != null && Math.abs(pending - renderScale) < renderScale * 0.05f) {
                continue;
            }
            pendingRenders.put(page, renderScale);
            render(page, renderScale);
        }
    }

    private void render(final int page, final float renderScale) {
        final int id = loadId;
        final PdfiumCore core = pdfiumCore;
        final PdfDocument document = documents.get(documentOfPage[page]);
        final int indexInDocument = pageInDocument[page];
        final int width = Math.max(1, Math.round(pageWidths[page] * renderScale));
        final int height = Math.max(1, Math.round(pageHeights[page] * renderScale));
        final Bitmap.Config config = bestQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        RENDER_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (id == loadId && page >= wantedFirstPage && page <= wantedLastPage) {
                    try {
                        bitmap = Bitmap.createBitmap(width, height, config);
                        core.renderPageBitmap(document, bitmap, indexInDocument, 0, 0, width, height);
                    } catch (Throwable t) {
                        Log.e(TAG, "Could not render page " + page, t);
                        bitmap = null;
                    }
                }
                final Bitmap rendered = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != loadId) {
                            return;
                        }
                        Float pending = pendingRenders.get(page);
                        if (pending != null && pending == renderScale) {
                            pendingRenders.remove(page);
                        }
                        if (rendered != null) {
                            onBitmapRendered(new PagePart(page, rendered, renderScale));
                        }
                    }
                });
            }
        });
    }

    /**
     * Called on the main thread when a page has been rendered; keeps its bitmap and redraws.
     */
    public void onBitmapRendered(PagePart part) {
        pageParts.put(part.getUserPage(), part);
        invalidate();
    }

    /**
     * Draws the pages in view (white until rendered), then lets the draw listener draw on the
     * current page.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.LTGRAY);
        if (!isReady()) {
            return;
        }
        float scale = baseScale * zoom;
        for (int i = 0; i < pageTops.length; i++) {
            float top = stripTop + pageTops[i] * scale;
            if (top >= getHeight()) {
                break;
            }
            float bottom = top + pageHeights[i] * scale;
            if (bottom <= 0) {
                continue;
            }
            float left = pageLeft(i);
            pageRect.set(left, top, left + pageWidths[i] * scale, bottom);
            PagePart part = pageParts.get(i);
            if (part != null) {
                canvas.drawBitmap(part.getRenderedBitmap(), null, pageRect, bitmapPaint);
            } else {
                canvas.drawRect(pageRect, blankPagePaint);
            }
        }

        if (onDrawListener != null && currentPage >= 0) {
            float pageWidth = pageWidths[currentPage] * scale;
            float pageHeight = pageHeights[currentPage] * scale;
            float top = stripTop + pageTops[currentPage] * scale;
            // See OnDrawListener: the listener offsets the current page by
            // (-pageWidth * page, pageHeight * page).
            canvas.save();
            canvas.translate(pageLeft(currentPage) + pageWidth * currentPage, top - pageHeight * currentPage);
            onDrawListener.onLayerDrawn(canvas, pageWidth, pageHeight, currentPage);
            onDrawListener.onLayerDrawnWithIndexes(canvas, pageWidth, pageHeight, currentPage,
                    pageInDocument[currentPage], currentDocument);
            canvas.restore();
        }
    }

    // endregion

    // region Configurator

    /**
     * Collects the settings and listeners of a load; load() applies them and starts it.
     */
    public class Configurator {

        private final List<File> files;

        private boolean enableSwipe = true;
        private boolean enableDoubletap = true;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnDrawListener onDrawListener;
        private OnDocumentChangeListener onDocumentChangeListener;
        private OnErrorListener onErrorListener;

        private Configurator(List<File> files) {
            this.files = files;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        /**
         * Pages are always laid out in one vertical strip.
         */
        public Configurator swipeVertical(boolean swipeVertical) {
            return this;
        }

        /**
         * No minimap is drawn.
         */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        /**
         * Annotations are always rendered with their page.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onDraw(OnDrawListener onDrawListener) {
            this.onDrawListener = onDrawListener;
            return this;
        }

        public Configurator onDocumentChange(OnDocumentChangeListener onDocumentChangeListener) {
            this.onDocumentChangeListener = onDocumentChangeListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        /**
         * Replaces what the view showed and starts decoding the files in the background; the load
         * listener is told when they are open and laid out.
         */
        public void load() {
            PDFView.this.swipeEnabled = enableSwipe;
            PDFView.this.doubletapEnabled = enableDoubletap;
            PDFView.this.onPageChangeListener = onPageChangeListener;
            PDFView.this.onLoadCompleteListener = onLoadCompleteListener;
            PDFView.this.onDrawListener = onDrawListener;
            PDFView.this.onDocumentChangeListener = onDocumentChangeListener;
            PDFView.this.onErrorListener = onErrorListener;
            PDFView.this.load(files);
        }
    }

    // endregion
}
