// Stand-in for Realm's sort order (the database engine's native library can't load on the JVM).
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
