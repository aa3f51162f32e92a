/* Stand-in for Realm's native store (io.realm): thrown when a stored object's @PrimaryKey value is already taken. */
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
