/*
 * Stores a page's id, index and version, plus its placement as four double values (top, left,
 * width, height), as a Realm model, and copies them into the UI-layer Page. Every getter and
 * setter goes through a realmGet$/realmSet$ accessor so that a managed Realm proxy can redirect it
 * to the database. On an unmanaged instance the accessors just read and write the private fields.
 * Unlike Group and Role, this class has no child objects to delete or convert.
 */
package com.renbedex.sdk.backend.datastore.esl;

import android.support.annotation.Keep;

import com.renbedex.sdk.backend.datastore.eslRealmObject;

import io.realm.PageRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

@Keep
public class Page extends RealmObject implements PageRealmProxyInterface {
    private String id;
    /**
     * Primitive ints and doubles start at zero until set, so an unset page reports index 0,
     * version 0 and a zero-sized box at top 0, left 0.
     */
    private int index;
    private int version;
    private double top;
    private double left;
    private double width;
    private double height;

    public Page() {
        // Only a Realm proxy subclass runs the context injection; new Page() skips it.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public int getIndex() {
        return realmGet$index();
    }

    public void setIndex(int index) {
        realmSet$index(index);
    }

    public int getVersion() {
        return realmGet$version();
    }

    public void setVersion(int version) {
        realmSet$version(version);
    }

    public double getTop() {
        return realmGet$top();
    }

    public void setTop(double top) {
        realmSet$top(top);
    }

    public double getLeft() {
        return realmGet$left();
    }

    public void setLeft(double left) {
        realmSet$left(left);
    }

    public double getWidth() {
        return realmGet$width();
    }

    public void setWidth(double width) {
        realmSet$width(width);
    }

    public double getHeight() {
        return realmGet$height();
    }

    public void setHeight(double height) {
        realmSet$height(height);
    }

    @Override
    public RealmObject clone() {
        // Uses the shared copy helper with Page.class so the result keeps this type.
        return eslRealmObject.copyObject(this, Page.class);
    }

    public com.renbedex.sdk.ui.models.Page convertToUiModelObject() {
        // Copies the seven values unchanged, with no rounding or conversion; for example, a width
        // of 612.5 stays 612.5.
        com.renbedex.sdk.ui.models.Page ui = new com.renbedex.sdk.ui.models.Page();
        ui.setId(getId());
        ui.setIndex(getIndex());
        ui.setVersion(getVersion());
        ui.setTop(getTop());
        ui.setLeft(getLeft());
        ui.setWidth(getWidth());
        ui.setHeight(getHeight());
        return ui;
    }

    /**
     * Field-level accessors implementing the proxy interface; the public getters and setters above
     * call these rather than the fields directly.
     */
    @Override
    public double realmGet$height() {
        return height;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$index() {
        return index;
    }

    @Override
    public double realmGet$left() {
        return left;
    }

    @Override
    public double realmGet$top() {
        return top;
    }

    @Override
    public int realmGet$version() {
        return version;
    }

    @Override
    public double realmGet$width() {
        return width;
    }

    @Override
    public void realmSet$height(double height) {
        this.height = height;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$index(int index) {
        this.index = index;
    }

    @Override
    public void realmSet$left(double left) {
        this.left = left;
    }

    @Override
    public void realmSet$top(double top) {
        this.top = top;
    }

    @Override
    public void realmSet$version(int version) {
        this.version = version;
    }

    @Override
    public void realmSet$width(double width) {
        this.width = width;
    }
}
