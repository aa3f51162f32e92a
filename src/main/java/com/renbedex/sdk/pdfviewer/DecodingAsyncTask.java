/*
 * Runs once per load. doInBackground opens the files on a worker thread, then AsyncTask calls
 * either onPostExecute or, after a cancel, onCancelled on the main thread. On success the list and
 * the core go to the listener; an error or a cancel closes whatever was opened here instead.
 */
package com.renbedex.sdk.pdfviewer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import com.renbedex.sdk.pdfviewer.exception.FileNotFoundException;
import com.renbedex.sdk.pdfviewer.listener.OnDecodeAsyncTaskCompleteListener;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens PDF files in the background with one PdfiumCore and hands the open documents, in the
 * order of the paths, to the listener on the main thread. If any file fails, the ones already
 * opened are closed and the error is reported instead.
 */
public class DecodingAsyncTask extends AsyncTask<Void, Void, Throwable> {

    private final List<String> filePaths;

    private final Context context;

    private final OnDecodeAsyncTaskCompleteListener listener;

    /**
     * Created in the background. closeDocuments needs it only when documents is non-empty, and
     * that can only happen once a core exists.
     */
    private PdfiumCore pdfiumCore;

    private final List<PdfDocument> documents = new ArrayList<>();

    public DecodingAsyncTask(List<String> filePaths, Context context, OnDecodeAsyncTaskCompleteListener listener) {
        // Copied so that changes to the caller's list after construction don't change which files
        // are opened.
        this.filePaths = new ArrayList<>(filePaths);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Throwable doInBackground(Void... voids) {
        try {
            pdfiumCore = new PdfiumCore(context);
            for (String path : filePaths) {
                // Stopping early leaves the opened documents in the list; onCancelled, which runs
                // instead of onPostExecute, closes them.
                if (isCancelled()) {
                    break;
                }
                File file = new File(path);
                if (!file.exists()) {
                    throw new FileNotFoundException(path + " does not exist");
                }
                ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                // Until newDocument succeeds, no document owns the descriptor, so a failure closes
                // it here before rethrowing.
                try {
                    documents.add(pdfiumCore.newDocument(fd));
                } catch (Throwable t) {
                    fd.close();
                    throw t;
                }
            }
        } catch (Throwable t) {
            // Closes the files opened before the failure, so the error path leaves nothing open
            // for the listener.
            closeDocuments();
            return t;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Throwable t) {
        if (t != null) {
            listener.onDecodeTaskLoadError(t);
        } else {
            listener.onDecodeTaskLoadComplete(documents, pdfiumCore);
        }
    }

    @Override
    protected void onCancelled(Throwable t) {
        closeDocuments();
    }

    private void closeDocuments() {
        for (PdfDocument document : documents) {
            pdfiumCore.closeDocument(document);
        }
        documents.clear();
    }
}
