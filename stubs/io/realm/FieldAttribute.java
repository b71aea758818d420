// Stand-in for Realm's field attributes (the database engine's native library can't load on the JVM).
package io.realm;

public enum FieldAttribute {
    INDEXED, PRIMARY_KEY, REQUIRED
}
