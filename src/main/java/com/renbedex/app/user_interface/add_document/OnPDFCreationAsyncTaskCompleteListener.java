/*
 * Receives a PDF creation task's outcome: either the thrown error or the written PDF's file URI.
 */
package com.renbedex.app.user_interface.add_document;

import android.net.Uri;

public interface OnPDFCreationAsyncTaskCompleteListener {


    public void onCreationTaskError(Throwable error);

    public void onCreationTaskLoadComplete(Uri pdfUri);
}
