// Stand-in for Realm's editable schema, acting on the stored objects of a database file.
package io.realm;

public class RealmSchema {
    private final Store store;

    RealmSchema(Store store) {
        this.store = store;
    }

    public RealmObjectSchema get(String className) {
        return store.tables.containsKey(className) ? new RealmObjectSchema(store, className) : null;
    }

    public RealmObjectSchema create(String className) {
        store.table(className);
        return new RealmObjectSchema(store, className);
    }
}
