/*
 * Holds one page's id, version and geometry, plus two vertical offsets: one within its document
 * and one within the whole transaction. Callers set these offsets after layout, and they stay 0
 * until then. Whether the page carries a signature field is not stored; it is delegated to a
 * PageListener, which Document implements. Because that reference is weak and transient,
 * hasSignatureField returns false when no live listener is set.
 */
package com.renbedex.sdk.ui.models;

import android.graphics.Point;
import android.support.annotation.Keep;

import java.io.Serializable;
import java.lang.ref.WeakReference;

@Keep
public class Page implements Serializable {
    private String id;
    private int index;
    private int version;
    private double top;
    private double left;
    private double width;
    private double height;

    /**
     * Document.getPagePositionYForField reads positionYinDocument to place fields vertically.
     */
    private float positionYinDocument = 0.f;
    private float positionYinTransaction = 0.f;

    private transient WeakReference<PageListener> listener;

    public void setListener(PageListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setPositionYinDocument(float positionYinDocument) {
        this.positionYinDocument = positionYinDocument;
    }

    public void setPositionYinTransaction(float positionYinTransaction) {
        this.positionYinTransaction = positionYinTransaction;
    }

    public boolean hasSignatureField() {
        return listener != null && listener.get() != null && listener.get().hasSignatureField(this);
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public int getVersion() {
        return version;
    }

    public double getTop() {
        return top;
    }

    public double getLeft() {
        return left;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public float getPositionYinDocument() {
        return positionYinDocument;
    }

    public float getPositionYinTransaction() {
        return positionYinTransaction;
    }

    /**
     * Checks that a field of the given size placed at the given position fits inside the page.
     */
    public boolean isFieldCoordinatesValid(Point position, double fieldWidth, double fieldHeight) {
        // The position is taken relative to the page origin, and top and left are not applied. A
        // field may touch the right or bottom edge: with width 600 and a field width of 60, x =
        // 540 sums to exactly 600 and passes, while x = 541 fails.
        if (position.x < 0 || position.y < 0) {
            return false;
        }
        if (position.x + fieldWidth > width) {
            return false;
        }
        if ( position.y + fieldHeight > height) {
            return false;
        }
        return true;
    }

    @Keep
    interface PageListener {
        boolean hasSignatureField(Page page);
    }
}
