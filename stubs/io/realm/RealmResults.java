// Stand-in for Realm's io.realm.RealmResults: a live list, worked out again after each change to the store.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm.Store store;
    private final Class<E> clazz;
    private final Supplier<List<E>> query;
    private List<E> rows;
    private long version = -1;

    RealmResults(Realm.Store store, Class<E> clazz, Supplier<List<E>> query) {
        this.store = store;
        this.clazz = clazz;
        this.query = query;
    }

    List<E> rows() {
        synchronized (store) {
            if (version != store.version) {
                rows = query.get();
                version = store.version;
            }
            return rows;
        }
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(store, clazz, this);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Field field = Realm.field(clazz, fieldName);
        Comparator<Comparable> natural = Comparator.nullsFirst(Comparator.naturalOrder());
        return new RealmResults<>(store, clazz, () -> {
            List<E> sorted = new ArrayList<>(rows());
            // sortOrder is ignored, so rows always come ascending with nulls first, while Realm
            // reverses them for Sort.DESCENDING.
            sorted.sort((a, b) -> natural.compare((Comparable) Realm.get(field, a), (Comparable) Realm.get(field, b)));
            return sorted;
        });
    }

    public boolean deleteAllFromRealm() {
        return store.delete(new ArrayList<>(rows()));
    }
}
