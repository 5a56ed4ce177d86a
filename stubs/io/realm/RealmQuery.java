// Stand-in for Realm's io.realm.RealmQuery: conditions on the model's field names; and() binds before or().
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Realm.Store store;
    private final Class<E> clazz;
    private final RealmResults<E> source;
    /** Any of these terms matches when all of its conditions hold. */
    private final List<List<Predicate<E>>> terms = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz, RealmResults<E> source) {
        this.store = store;
        this.clazz = clazz;
        this.source = source;
        terms.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        return condition(fieldName, value, false);
    }

    public RealmQuery<E> or() {
        terms.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<List<Predicate<E>>> terms = new ArrayList<>(this.terms);
        return new RealmResults<>(store, clazz, () -> {
            List<E> rows = new ArrayList<>();
            for (E row : source != null ? source.rows() : (List<E>) store.table(clazz)) {
                if (terms.stream().anyMatch(term -> term.stream().allMatch(condition -> condition.test(row)))) rows.add(row);
            }
            return rows;
        });
    }

    public E findFirst() {
        RealmResults<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    private RealmQuery<E> condition(String fieldName, Object value, boolean equal) {
        Field field = Realm.field(clazz, fieldName);
        terms.get(terms.size() - 1).add(row -> Realm.same(Realm.get(field, row), value) == equal);
        return this;
    }
}
