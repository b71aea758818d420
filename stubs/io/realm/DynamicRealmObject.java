// Stand-in for Realm's untyped object during a migration: sets a field of the stored object.
package io.realm;

public class DynamicRealmObject {
    private final Object object;

    DynamicRealmObject(Object object) {
        this.object = object;
    }

    public void set(String fieldName, Object value) {
        Store.write(object, fieldName, value);
    }
}
