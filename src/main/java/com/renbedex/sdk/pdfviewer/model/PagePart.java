package com.renbedex.sdk.pdfviewer.model;

import android.graphics.Bitmap;

/**
 * A page of a PDFView rendered to a bitmap at a given scale (pixels per PDF point).
 */
public class PagePart {

    private final int userPage;

    private final Bitmap renderedBitmap;

    private final float renderScale;

    /**
     * @param userPage       Index of the page among the pages of all documents
     * @param renderedBitmap The rendered page
     * @param renderScale    Pixels of the bitmap per PDF point
     */
    public PagePart(int userPage, Bitmap renderedBitmap, float renderScale) {
        this.userPage = userPage;
        this.renderedBitmap = renderedBitmap;
        this.renderScale = renderScale;
    }

    public int getUserPage() {
        return userPage;
    }

    public Bitmap getRenderedBitmap() {
        return renderedBitmap;
    }

    public float getRenderScale() {
        return renderScale;
    }
}
