/* Stand-in for Realm's native store (io.realm): the list type of the model classes' to-many fields. A copy-on-write list, so
 * the sync queue's threads and the UI can read and change one list at once; it has no state of its own for Gson, which treats
 * it as a plain collection. */
package io.realm;

import java.util.concurrent.CopyOnWriteArrayList;

public class RealmList<E> extends CopyOnWriteArrayList<E> {
    public E first() {
        return get(0);
    }

    public E last() {
        return get(size() - 1);
    }

    /** Moves the element at oldPos so that it ends up at newPos; refuses a newPos outside the list before changing it. */
    public synchronized void move(int oldPos, int newPos) {
        if (newPos < 0 || newPos >= size()) {
            throw new IndexOutOfBoundsException("Index: " + newPos + ", Size: " + size());
        }
        add(newPos, remove(oldPos));
    }
}
