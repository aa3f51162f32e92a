package com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.ePDF_view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.renbedex.sdk.pdfviewer.PDFView;
import com.renbedex.sdk.pdfviewer.model.PagePart;

import java.util.List;

/**
 * Extended PDF view which also allows creating PDF document thumbnails.
 */
public class EPDFView extends PDFView implements AsyncTaskListener {

    // region Constants

    public static final String
            TAG = PDFView.class.getSimpleName();

    // endregion

    // region Fields

    private OnThumbnailCreationListener thumbnailCreationListener;

    /**
     * Progress counters for generateThumbnails; both are reset at the start of each call.
     */
    private int
            numberOfTasksCompleted = 0,
            numberOfTasksRequired = 0;

    // endregion

    // region Life Cycle

    public EPDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    // endregion

    // region Actions

    /**
     * Sets listener for component which wants to know when thumbnails creation finish.
     * @param listener Listener.
     */
    public void setOnThumnailCreationListner(OnThumbnailCreationListener listener) {
        thumbnailCreationListener = listener;
    }

    /**
     * Called when a page part is rendered.
     * @param part Rendered page part.
     */
    @Override
    public void onBitmapRendered(PagePart part) {
        super.onBitmapRendered(part);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Called if error is detected while loading PDF document.
     * @param t Error.
     */
    @Override
    public void loadError(Throwable t) {
        super.loadError(t);
    }

    @Override
    public void loadPages() {
        super.loadPages();
    }

    /**
     * Default version of thumbnails generator. Thumbnails are created in background tasks and
     * saved as JPEG files inside a thumbnails folder next to each PDF. Existing thumbnails are
     * not created again.
     * @param docsPathsList List of PDFs paths
     */
    public void generateThumbnails(List<String> docsPathsList) {
        generateThumbnails(docsPathsList, null);
    }

    /**
     * Extended version of thumbnails generator where thumbnails of each PDF are saved inside
     * a subfolder of the thumbnails folder named after the matching entry of docsIndexes.
     * @param docsPathsList List of PDFs paths
     * @param docsIndexes Subfolder names matched to the PDFs by position; may be null
     */
    public void generateThumbnails(List<String> docsPathsList, List<String> docsIndexes){

        // Success fires when the completed count reaches this size, so an empty list never reports
        // success.
        numberOfTasksRequired = docsPathsList.size();
        numberOfTasksCompleted = 0;

        int
                i = 0;
        String
                currentIndex;
        ThumbnailBackgroundTask
                backgroundTask;

        for (String currentPath : docsPathsList)
        {
            currentIndex = "";

            // When docsIndexes is given it must have at least as many entries as docsPathsList, or
            // get(i) throws.
            if (docsIndexes != null)
                currentIndex = docsIndexes.get(i);

            backgroundTask = new ThumbnailBackgroundTask(currentPath, currentIndex);
            backgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The listener is set after the task starts, but results reach it only through
            // onPostExecute on the UI thread.
            backgroundTask.setAsyncTaskListener(this);

            i ++;
        }
    }


    @Override
    public void onTaskComplete(String path) {

        // A null path is not counted toward progress.
        if (path == null)
            return;

        numberOfTasksCompleted += 1;

        if (thumbnailCreationListener != null)
            thumbnailCreationListener.onThumbnailCreationProgress(numberOfTasksCompleted);

        if (numberOfTasksCompleted == numberOfTasksRequired && thumbnailCreationListener != null)
            thumbnailCreationListener.onThumbnailCreationSuccess(numberOfTasksCompleted);
    }

    @Override
    public void onTaskCancelled() {

    }

    @Override
    public void onTaskFailed() {

    }

    // endregion
}
