// Stand-in for Realm's model base class. A stored object is the instance itself, kept in the
// in-memory store of the database file that it was copied to.
package io.realm;

public abstract class RealmObject {
    transient Store store;

    public void deleteFromRealm() {
        if (store != null) store.remove(this);
        store = null;
    }
}
