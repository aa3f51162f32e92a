/*
 * Callbacks a background task uses to report completion, cancellation or failure.
 */
package com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.ePDF_view;

public interface AsyncTaskListener {

    void onTaskComplete(String status);

    void onTaskCancelled();

    void onTaskFailed();

}
