/* Stand-in for Realm's native store (io.realm): a stored schema that needs a migration (never the case for the in-memory store). */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String message) {
        super(message);
    }
}
