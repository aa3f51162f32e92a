/* Stand-in for Realm's native store (io.realm): the interface of generated proxy subclasses; the in-memory store stores the
 * model objects themselves, so no object implements it. */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
