/* Stand-in for Realm's native store (io.realm): the settings a Realm is opened with. The in-memory store keeps no file, so the
 * name, encryption key, schema version and migration are only held; nothing is ever read back to migrate or decrypt. */
package io.realm;

public class RealmConfiguration {
    private final String name;
    private final Object module;
    private final byte[] encryptionKey;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        module = builder.module;
        encryptionKey = builder.encryptionKey;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    public static class Builder {
        private String name = "default.realm";
        private Object module;
        private byte[] encryptionKey;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder modules(Object module) {
            this.module = module;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            this.encryptionKey = key;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
