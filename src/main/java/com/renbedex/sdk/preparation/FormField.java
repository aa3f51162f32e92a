package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.renbedex.sdk.utility.Util;

/**
 * A field placed on a page of a document for an approval. Subclasses set the subtype (and
 * SIGNATURE fields the type) and may hold FieldSettings. Every field gets its own generated id.
 */
@Keep
public class FormField {

    private String id;
    @Nullable
    private String label;
    private int page;
    private double left;
    private double top;
    private double width;
    private double height;

    protected String type = "INPUT";
    protected String subtype;
    @Nullable
    protected String binding;
    @Nullable
    protected FieldSettings settings;

    /**
     * @param label  The non-localized label of the field, can be null
     * @param page   The page on which this field is positioned, starting at 0
     * @param x      The x-position of the field on the page
     * @param y      The y-position of the field on the page
     * @param width  The width of the field on the page
     * @param height The height of the field on the page
     */
    public FormField(@Nullable String label, int page, double x, double y, double width, double height) {
        this.id = Util.generateUniqueId();
        this.label = label;
        this.page = page;
        this.left = x;
        this.top = y;
        this.width = width;
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public int getPage() {
        return page;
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

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    @Nullable
    public String getBinding() {
        return binding;
    }

    @Nullable
    public FieldSettings getSettings() {
        return settings;
    }
}
