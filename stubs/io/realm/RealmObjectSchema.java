// Stand-in for one class of Realm's editable schema: a field added to a class starts out null in
// every stored object of it, and transform runs a function on each of them.
package io.realm;

import java.util.ArrayList;

public class RealmObjectSchema {
    private final Store store;
    private final String className;

    RealmObjectSchema(Store store, String className) {
        this.store = store;
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        for (RealmObject object : new ArrayList<>(store.table(className))) Store.write(object, fieldName, null);
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (RealmObject object : new ArrayList<>(store.table(className))) function.apply(new DynamicRealmObject(object));
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
