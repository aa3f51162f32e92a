/*
 * Renders every page of one PDF with Pdfium into a JPEG thumbnail 224 pixels wide, stored in a
 * subfolder named by pathComponent inside a thumbnails folder beside the PDF, and skips pages
 * whose file already exists. doInBackground catches every Throwable and returns it as its result
 * instead of throwing. onPostExecute then runs on the main thread and notifies the listener only
 * when that result is null and the task was not cancelled. Disk writes go through one static lock,
 * so tasks running in parallel on a thread pool save one bitmap at a time. The listener has to be
 * set before onPostExecute runs, or no callback happens.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.ePDF_view;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.renbedex.sdk.RenbeDex;
import com.renbedex.sdk.backend.files.ResourceManager;
import com.renbedex.sdk.utility.Util;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This task creates thumbnails. No file is created if it exists so no
 * need to check inside task, or before it. This task saves thumbnails
 * throughout folders.
 */
public class ThumbnailBackgroundTask extends AsyncTask<Void, Void, Throwable> {

    // region Constants

    public static final String
            TAG = EPDFView.TAG;

    /**
     * Fixed pixel width of every thumbnail; the height is derived from each page's aspect ratio.
     */
    private final int
            THUMB_WIDTH = 224;

    // endregion

    //region Fields

    private static final Object
            lock = new Object();

    /**
     * pathComponent is appended to the thumbnails folder path as a subfolder name, so every page
     * of this PDF lands in the same folder.
     */
    private String
            pdfPath,
            pathComponent;

    /**
     * Stays null unless setAsyncTaskListener is called, and then completion is silently not
     * reported.
     */
    private AsyncTaskListener
            asyncTaskListener;

    // endregion

    // region Lifecycle

    public ThumbnailBackgroundTask(String pdfPath, String pathComponent) {

        this.pdfPath = pdfPath;
        this.pathComponent = pathComponent;
    }

    // endregion

    // region Actions

    public void setAsyncTaskListener(AsyncTaskListener listener) {

        asyncTaskListener = listener;
    }



    // endregion

    // region AsyncTask Implementation

    @Override
    protected Throwable doInBackground(Void... voids) {

        // Declared outside the try so the finally block can release whichever of them was created
        // before a failure.
        ParcelFileDescriptor fileDescriptor = null;
        PdfiumCore             pdfiumCore       = null;
        PdfDocument            pdfDocument      = null;

        try {
            // Keeps everything up to and including the last slash, e.g. "/a/b/doc.pdf" gives
            // "/a/b/", and the thumbnails folder name is appended to it; without a slash
            // lastIndexOf returns -1 and the prefix is empty.
            int lastSlash            = pdfPath.lastIndexOf("/");
            String pdfPathWithoutDoc = pdfPath.substring(0, lastSlash + 1);
            String directoryPath     = pdfPathWithoutDoc + ResourceManager.localThumbnailsFolderName();

            fileDescriptor = Util.getSeekableFileDescriptor(pdfPath);
            pdfiumCore     = new PdfiumCore(RenbeDex.getApplicationContext());
            pdfDocument    = pdfiumCore.newDocument(fileDescriptor);

            int pageCount = pdfiumCore.getPageCount(pdfDocument);

            File directory = new File(directoryPath);

            if (!directory.exists())
                directory.mkdirs();

            // The page index becomes the file name, so page 0 is saved as ".../0.jpg", page 1 as
            // ".../1.jpg", and so on.
            for (int i = 0; i < pageCount; i++)
            {
                String
                        pageFileName = i + "",
                        pageFolderPath = directoryPath + "/" + pathComponent,
                        filePath = pageFolderPath + "/" + pageFileName + ".jpg";

                Log.d(TAG, filePath);

                directory = new File(pageFolderPath);

                if (!directory.exists())
                    directory.mkdirs();

                // An existing file is taken as a finished thumbnail, so a rerun renders only the
                // pages that are missing.
                if (new File(filePath).exists())
                    continue;

                Bitmap bitmap;

                pdfiumCore.openPage(pdfDocument, i);

                // Height keeps the page proportions, e.g. a 612 x 792 point page gives 792 / 612 *
                // 224 ≈ 289.9, which the int cast below truncates to 289.
                float
                        pageWidth = pdfiumCore.getPageWidthPoint(pdfDocument, i),
                        width  = THUMB_WIDTH,
                        height = pdfiumCore.getPageHeightPoint(pdfDocument, i) / pageWidth * THUMB_WIDTH;

                bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);

                pdfiumCore.renderPageBitmap(pdfDocument, bitmap, i, 0, 0, (int)width, (int)height);

                Log.d(TAG, filePath);

                // The lock is static, so it serializes saves across all task instances, not just
                // within this one.
                synchronized (lock)
                {
                    saveBitmap(bitmap, filePath);
                }
            }

        }catch (Throwable t)
        {

            // Returning the Throwable hands the failure to onPostExecute on the main thread
            // instead of crashing the worker thread.
            return t;
        }
        finally
        {
            // The descriptor is closed directly only when no document was opened from it.
            if (pdfDocument != null)
                pdfiumCore.closeDocument(pdfDocument); // do not forget to close
            else if (fileDescriptor != null)
            {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A null result signals success to onPostExecute.
        return null;
    }

    /**
     * Save bitmap inside specific path name as JPEG format
     * @param bitmap Bitmap to save.
     * @param path Destination file path.
     */
    private void saveBitmap(Bitmap bitmap, String path){
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(path);
            fileOutputStream = new FileOutputStream(file);
            // Quality 90 out of 100. Exceptions here are only printed, so they never reach
            // doInBackground's result and the page still counts as done.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (fileOutputStream != null){
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Throwable throwable) {

        // On a failure it returns without calling any listener method.
        if (throwable != null)
        {

            return;
        }

        if (!isCancelled() && asyncTaskListener != null)
        {
            // Reports the PDF path; EPDFView counts each non-null path as one finished document.
            asyncTaskListener.onTaskComplete(pdfPath);
        }
    }

    // endregion
}
