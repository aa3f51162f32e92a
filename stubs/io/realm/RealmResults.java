/* Stand-in for Realm's native store (io.realm): the objects a RealmQuery found, in order. */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public E first() {
        return objects.get(0);
    }

    /** Deletes every object found; the results are empty afterwards. */
    public boolean deleteAllFromRealm() {
        if (objects.isEmpty()) {
            return false;
        }
        Realm.delete(objects);
        objects.clear();
        return true;
    }
}
