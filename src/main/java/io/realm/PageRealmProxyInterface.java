package io.realm;

/**
 * Declares accessors for a page: a string id, int index and version, and four doubles, left, top,
 * width and height. Every value except the id is primitive and cannot be null.
 */
public interface PageRealmProxyInterface {
    public double realmGet$height();
    public void realmSet$height(double value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public int realmGet$index();
    public void realmSet$index(int value);
    public double realmGet$left();
    public void realmSet$left(double value);
    public double realmGet$top();
    public void realmSet$top(double value);
    public int realmGet$version();
    public void realmSet$version(int value);
    public double realmGet$width();
    public void realmSet$width(double value);
}
