// Stand-in for Realm (io.realm.Realm): the models live in memory, one store per configuration file; each commit
// writes the store's field values (Java serialization) to that file, read back when the store is next opened.
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    static Context context;
    static final Map<File, Store> STORES = new HashMap<>();

    private Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        Realm.context = context.getApplicationContext();
    }

    /**
     * Instances are not bound to a thread here. Realm throws IllegalStateException when an
     * instance is used on a thread other than the one that opened it.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Store store = STORES.get(configuration.file);
        if (store == null) STORES.put(configuration.file, store = new Store(configuration.file));
        store.users++;
        return new Realm(store);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(open(), clazz, null);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Field key = primaryKey(clazz);
        if (key == null) throw new RealmException(clazz.getSimpleName() + " has no primary key");
        E object = newInstance(clazz);
        set(key, object, primaryKeyValue);
        open().add(object);
        return object;
    }

    /**
     * Only int, long and float fields get converted values; every other field takes the raw JSON
     * value. So a nested object or array is stored as JSON rather than turned into a model as
     * Realm does, and a key with no matching field throws IllegalArgumentException.
     */
    public <E extends RealmObject> void createAllFromJson(Class<E> clazz, JSONArray json) {
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject row = json.getJSONObject(i);
                E object = newInstance(clazz);
                for (Iterator<String> names = row.keys(); names.hasNext(); ) {
                    String name = names.next();
                    Field field = field(clazz, name);
                    Class<?> type = field.getType();
                    set(field, object, type == int.class ? (Object) row.getInt(name) : type == long.class ? (Object) row.getLong(name)
                            : type == float.class ? (Object) (float) row.getDouble(name) : row.get(name));
                }
                open().add(object);
            }
        } catch (JSONException e) {
            throw new RealmException("Could not map Json", e);
        }
    }

    /**
     * This returns the very instances it was given, not managed copies as Realm does. An instance
     * already in its table is kept as it is. A new instance whose primary key is taken throws
     * RealmException from Store.add.
     */
    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            if (!open().table(object.getClass()).contains(object)) store.add(object);
            stored.add(object);
        }
        return stored;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            E copy = (E) newInstance(object.getClass());
            setValues(copy, values(object));
            copies.add(copy);
        }
        return copies;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
    }

    public void beginTransaction() {
        if (open().undo != null) throw new IllegalStateException("The Realm is already in a write transaction");
        store.begin();
    }

    public void commitTransaction() {
        open().commit();
    }

    public void cancelTransaction() {
        open().cancel();
    }

    public boolean isInTransaction() {
        return store != null && store.undo != null;
    }

    public boolean isClosed() {
        return store == null;
    }

    public void close() {
        synchronized (Realm.class) {
            if (store != null && --store.users == 0) STORES.remove(store.file);
            store = null;
        }
    }

    private Store open() {
        if (store == null) throw new IllegalStateException("This Realm instance has already been closed");
        return store;
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) if (field.getName().equals(name)) return field;
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException(field.getName(), e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RealmException(field.getName(), e);
        }
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return Objects.equals(a, b);
    }

    static HashMap<String, Object> values(Object object) {
        HashMap<String, Object> values = new HashMap<>();
        for (Field field : fields(object.getClass())) values.put(field.getName(), get(field, object));
        return values;
    }

    static void setValues(Object object, Map<String, Object> values) {
        for (Field field : fields(object.getClass())) {
            if (values.containsKey(field.getName())) set(field, object, values.get(field.getName()));
        }
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create " + clazz.getName(), e);
        }
    }

    /** The objects of one configuration file, shared by its open Realm instances. */
    static final class Store {

        final File file;
        final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        int users;
        long version;
        /** Field values and tables as they were at beginTransaction; null outside a transaction. */
        Map<RealmObject, Map<String, Object>> undo;
        private Map<Class<?>, List<RealmObject>> undoTables;

        @SuppressWarnings("unchecked")
        Store(File file) {
            this.file = file;
            if (!file.exists()) return;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                Map<String, List<Map<String, Object>>> data = (Map<String, List<Map<String, Object>>>) in.readObject();
                for (Map.Entry<String, List<Map<String, Object>>> rows : data.entrySet()) {
                    Class<?> clazz = Class.forName(rows.getKey(), true, Realm.class.getClassLoader());
                    for (Map<String, Object> row : rows.getValue()) {
                        RealmObject object = (RealmObject) newInstance(clazz);
                        setValues(object, row);
                        table(clazz).add(object);
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new RealmException("Could not read " + file, e);
            }
        }

        List<RealmObject> table(Class<?> clazz) {
            return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
        }

        synchronized void add(RealmObject object) {
            check();
            Field key = primaryKey(object.getClass());
            for (RealmObject other : table(object.getClass())) {
                if (key != null && same(get(key, other), get(key, object))) {
                    throw new RealmException("Primary key value already exists: " + get(key, object));
                }
            }
            table(object.getClass()).add(object);
            version++;
        }

        synchronized boolean delete(List<? extends RealmObject> objects) {
            check();
            boolean deleted = false;
            for (RealmObject object : objects) deleted |= table(object.getClass()).remove(object);
            version++;
            return deleted;
        }

        synchronized void begin() {
            undo = new IdentityHashMap<>();
            undoTables = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                undoTables.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (RealmObject object : table.getValue()) undo.put(object, values(object));
            }
        }

        synchronized void commit() {
            check();
            undo = null;
            version++;
            HashMap<String, ArrayList<HashMap<String, Object>>> data = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
                for (RealmObject object : table.getValue()) rows.add(values(object));
                data.put(table.getKey().getName(), rows);
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(data);
            } catch (IOException e) {
                throw new RealmException("Could not write " + file, e);
            }
        }

        synchronized void cancel() {
            check();
            tables.clear();
            tables.putAll(undoTables);
            for (Map.Entry<RealmObject, Map<String, Object>> saved : undo.entrySet()) setValues(saved.getKey(), saved.getValue());
            undo = null;
            version++;
        }

        private void check() {
            if (undo == null) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }
}
