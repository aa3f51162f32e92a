/* Stand-in for Realm's native store (io.realm): sort direction for RealmQuery.findAllSorted. */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
