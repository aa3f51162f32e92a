/* Stand-in for Realm's native store (io.realm): the schema view a RealmMigration edits. */
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
