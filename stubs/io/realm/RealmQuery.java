// Stand-in for Realm's queries, evaluated on the stored objects' fields. Conditions are joined by
// "and"; or() starts another alternative of the current group.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

/**
 * Keeps a stack of groups, each a list of and-joined condition lists; endGroup turns the top group
 * into one condition of its parent, and the outermost group decides what findAll returns.
 */
public class RealmQuery<E extends RealmObject> {
    private final Store store;
    private final Class<E> type;
    private final Deque<List<List<Query>>> groups = new ArrayDeque<>();

    RealmQuery(Store store, Class<E> type) {
        this.store = store;
        this.type = type;
        beginGroup();
    }

    private RealmQuery<E> add(Query query) {
        List<List<Query>> group = groups.peek();
        group.get(group.size() - 1).add(query);
        return this;
    }

    private static Query anyOf(final List<List<Query>> group) {
        return new Query() {
            @Override
            public boolean matches(Object object) {
                for (List<Query> all : group) {
                    boolean matches = true;
                    for (Query query : all) matches &= query.matches(object);
                    if (matches) return true;
                }
                return false;
            }
        };
    }

    public RealmQuery<E> equalTo(final String field, final Object value) {
        return add(new Query() {
            @Override
            public boolean matches(Object object) {
                return Query.same(Store.read(object, field), value);
            }
        });
    }

    public RealmQuery<E> isNull(final String field) {
        return equalTo(field, null);
    }

    public RealmQuery<E> isNotNull(final String field) {
        return add(new Query() {
            @Override
            public boolean matches(Object object) {
                return Store.read(object, field) != null;
            }
        });
    }

    public RealmQuery<E> beginGroup() {
        List<List<Query>> group = new ArrayList<>();
        group.add(new ArrayList<Query>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<Query>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        return add(anyOf(groups.pop()));
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        // Results are a list copied at this call, unlike Realm's, which update live as the data
        // changes.
        Query query = anyOf(groups.peekLast());
        List<E> results = new ArrayList<>();
        for (RealmObject object : store.snapshot(type))
            if (query.matches(object)) results.add((E) object);
        return new RealmResults<>(results);
    }

    public RealmResults<E> findAllSorted(final String field, final Sort order) {
        RealmResults<E> results = findAll();
        Collections.sort(results, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                int result = Query.compare(Store.read(a, field), Store.read(b, field));
                return order == Sort.DESCENDING ? -result : result;
            }
        });
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public Number max(String field) {
        Number max = null;
        for (E object : findAll()) {
            Number value = (Number) Store.read(object, field);
            if (value != null && (max == null || Query.compare(value, max) > 0)) max = value;
        }
        return max;
    }

    public long count() {
        return findAll().size();
    }
}
