/* Stand-in for Realm's native store (io.realm): a schema migration step; the in-memory store starts empty at the current version,
 * so it never runs one. */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
