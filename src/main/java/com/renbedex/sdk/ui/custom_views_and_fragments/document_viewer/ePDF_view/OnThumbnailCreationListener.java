package com.renbedex.sdk.ui.custom_views_and_fragments.document_viewer.ePDF_view;

/**
 * Interface used for creating thumbnails inside document viewer:
 * {@link EPDFView#generateThumbnails(List, List)}
 */
public interface OnThumbnailCreationListener{

    /**
     * Thumbnail creation is successfully finished.
     * @param CurrentProgress number of PDFs thumbnail creation finished
     */
    void onThumbnailCreationSuccess(int CurrentProgress);
    /**
     * Current progress of thumbnail creation. Called each time thumbnails of one PDF
     * are successfully created.
     * @param CurrentProgress number of PDFs thumbnail creation finished
     */
    void onThumbnailCreationProgress(int CurrentProgress);

    /**
     * Thumbnail creation failed.
     * @param CurrentProgress number of PDFs thumbnail creation finished
     */
    void onThumbnailCreationFailure(int CurrentProgress);
}
