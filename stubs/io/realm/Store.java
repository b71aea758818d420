// Part of the in-memory stand-in for the Realm database engine: the objects of one database file,
// by class name, shared by every Realm opened on that file from any thread.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Objects live in plain lists shared by all threads, with no check that an object is used only on
 * its Realm's thread, as Realm enforces.
 */
class Store {
    private static final Map<String, Store> stores = new HashMap<>();

    final Map<String, List<RealmObject>> tables = new HashMap<>();
    final ReentrantLock writeLock = new ReentrantLock();
    long schemaVersion = -1;

    static synchronized Store open(RealmConfiguration configuration) {
        Store store = stores.get(configuration.getPath());
        if (store == null) {
            store = new Store();
            store.schemaVersion = configuration.getSchemaVersion();
            stores.put(configuration.getPath(), store);
        } else if (store.schemaVersion < configuration.getSchemaVersion()) {
            if (configuration.getMigration() != null) {
                configuration.getMigration().migrate(new DynamicRealm(store), store.schemaVersion, configuration.getSchemaVersion());
            }
            store.schemaVersion = configuration.getSchemaVersion();
        }
        return store;
    }

    synchronized List<RealmObject> table(String className) {
        List<RealmObject> table = tables.get(className);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(className, table);
        }
        return table;
    }

    synchronized List<RealmObject> snapshot(Class<?> type) {
        return new ArrayList<>(table(type.getSimpleName()));
    }

    synchronized <E extends RealmObject> E put(E object, boolean replace) {
        List<RealmObject> table = table(object.getClass().getSimpleName());
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object id = read(object, key.getName());
            for (int i = 0; i < table.size(); i++) {
                if (Query.same(read(table.get(i), key.getName()), id)) {
                    if (!replace) throw new IllegalArgumentException("Primary key value already exists: " + id);
                    table.get(i).store = null;
                    table.remove(i);
                    break;
                }
            }
        }
        // The argument itself becomes the stored object, whereas Realm's copyToRealm returns a new
        // managed copy instead.
        object.store = this;
        table.add(object);
        return object;
    }

    synchronized void remove(RealmObject object) {
        table(object.getClass().getSimpleName()).remove(object);
    }

    static Field primaryKey(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields())
                if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) return field;
        return null;
    }

    static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    static Object read(Object object, String name) {
        try {
            Field field = field(object.getClass(), name);
            if (field == null) throw new IllegalArgumentException("Unknown field: " + name);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Object object, String name, Object value) {
        try {
            Field field = field(object.getClass(), name);
            if (field != null && !(value == null && field.getType().isPrimitive())) field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
