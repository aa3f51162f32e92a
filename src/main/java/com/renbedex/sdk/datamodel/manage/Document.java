package com.renbedex.sdk.datamodel.manage;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.backend.datastore.esl.Page;
import com.renbedex.sdk.backend.files.ResourceManager;
import com.renbedex.sdk.preparation.CreateTransactionViewModel;

import java.io.File;
import java.util.Date;

@Keep
public class Document {
    private String name;
    private String id;
    private String transactionId;

    /** A value that represents the width of the last page of the document. */
    @Nullable private Double lastPageWidth;

    /** A value that represents the height of the last page of the document. */
    @Nullable private Double lastPageHeight;

    /** A boolean value that states if the document is a consent-type or not. */
    private boolean consent;

    /**
     * Internal constructor
     * @param document An instance of backend's document model
     * @param transactionId Id of the transaction that document belongs to.
     * @param consent Indicates if the document is a consent-type or not.
     */
    protected Document(com.renbedex.sdk.backend.datastore.esl.Document document, String transactionId, boolean consent) {

        // A null backend document leaves every field unset: id, name and transactionId stay null
        // and consent stays false.
        if (document == null) return;

        this.id = document.getId();
        this.name = document.getName();
        this.consent = consent;
        this.transactionId = transactionId;

        // Without pages the last-page size stays null, which is why both size getters are
        // @Nullable.
        if (document.getPages() == null) return;

        // Consent documents never record a last-page size, so their width and height stay null
        // even when pages exist.
        if (!isConsent()) {
            Page lastPage = document.getPages().last();
            if (lastPage != null) {
                this.lastPageWidth = lastPage.getWidth();
                this.lastPageHeight = lastPage.getHeight();
            }
        }
    }

    public String getId() {
        return id;
    }

    /** A value that represents the width of the last page of the document. */
    @Nullable
    public Double getLastPageWidth() {
        return lastPageWidth;
    }

    /** A value that represents the height of the last page of the document. */
    @Nullable
    public Double getLastPageHeight() {
        return lastPageHeight;
    }

    /** Path of the local file on device. */
    public String getPath() {
        // The path is derived from transactionId and id, so the file size and modification date
        // getters both depend on these fields.
        return ResourceManager.localDocumentPath(CreateTransactionViewModel.getCurrentTransactionIdFromId(transactionId),id);
    }

    /** A name of the document */
    public String getName() {
        return name;
    }


    /** Size of document's local file on device in bytes. */
    public long getFileSizeInBytes() {
        long size = 0;

        File file = new File(getPath());

        // A missing file reports 0 bytes, so an absent file and an empty one give the same result.
        if (file.exists()) {
            size = file.length();
        }
        return size;
    }

    /** Date and time of last local file modification.
     * Returns <code>null</code> if the file does not exist. */
    @Nullable
    public Date getLastModifiedDate() {
        Date lastModifyDate = null;

        File file = new File(getPath());
        if (file.exists()) {
            lastModifyDate = new Date(file.lastModified());
        }
        return lastModifyDate;
    }

    /** Indicates whether the document is a consent document. */
    public boolean isConsent() {
        return consent;
    }
}
