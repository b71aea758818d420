// Stand-in for Realm's untyped view of a database file during a migration (the database engine's
// native library can't load on the JVM).
package io.realm;

public class DynamicRealm {
    private final Store store;

    DynamicRealm(Store store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }
}
