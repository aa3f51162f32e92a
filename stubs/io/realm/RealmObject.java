/* Stand-in for Realm's native store (io.realm): base class of the stored model classes. It has no fields: what the in-memory
 * store knows of an object is kept in Realm, so Gson sees none of it. */
package io.realm;

import java.util.Collections;

public abstract class RealmObject {
    /** Deletes this object from the store and removes it from every stored list and link that holds it. */
    public void deleteFromRealm() {
        Realm.delete(Collections.singletonList(this));
    }
}
