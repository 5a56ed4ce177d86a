package jp.co.weltalin.android.mobileinsight.a;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.c;
import io.realm.internal.o;
import io.realm.internal.p;
import io.realm.n;
import io.realm.t;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a {@link io.realm.internal.o} which wraps another {@link io.realm.internal.o} and
 * filters the wrapped Mediator so it only exposes a subset of the model classes available to the
 * wrapped Mediator.
 */
public class b extends o {

    /**
     * Holds only the allowed classes that the delegate also reports. It is unmodifiable.
     */
    private final Set<Class<? extends t>> b;
    private final o a;

    public b(o delegate, Collection<Class<? extends t>> allowedClasses) {
        this.a = delegate;

        Set<Class<? extends t>> intersection = new HashSet<Class<? extends t>>();
        // With a null delegate the set stays empty, so every checked call throws. allowedClasses
        // must be non-null whenever the delegate is non-null.
        if (delegate != null) {
            Set<Class<? extends t>> delegateClasses = delegate.b();
            for (Class<? extends t> allowedClass : allowedClasses) {
                // Allowed classes the delegate does not know are dropped silently.
                if (delegateClasses.contains(allowedClass)) {
                    intersection.add(allowedClass);
                }
            }
        }
        this.b = Collections.unmodifiableSet(intersection);
    }

    /**
     * Every per-class call is checked here before it reaches the delegate. This throws
     * IllegalArgumentException rather than the RealmException that a throws.
     */
    private void e(Class<? extends t> clazz) {
        if (!b.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public c a(Class<? extends t> clazz, OsSchemaInfo osSchemaInfo) {
        e(clazz);
        return a.a(clazz, osSchemaInfo);
    }

    @Override
    public <E extends t> E a(n realm, E obj, boolean update, Map<t, io.realm.internal.n> cache) {
        e(Util.a(obj.getClass()));
        return a.a(realm, obj, update, cache);
    }

    @Override
    public <E extends t> E a(E realmObject, int maxDepth, Map<t, io.realm.internal.n.a<t>> cache) {
        e(Util.a(realmObject.getClass()));
        return a.a(realmObject, maxDepth, cache);
    }

    @Override
    public <E extends t> E a(Class<E> clazz, Object baseRealm, p row, c columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        e(clazz);
        return a.a(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    protected String a(Class<? extends t> clazz) {
        e(clazz);
        return a.b(clazz);
    }

    @Override
    public Map<Class<? extends t>, OsObjectSchemaInfo> a() {
        Map<Class<? extends t>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends t>, OsObjectSchemaInfo>();
        // The delegate's full map is built first and then trimmed to the allowed classes.
        for (Map.Entry<Class<? extends t>, OsObjectSchemaInfo> entry : a.a().entrySet()) {
            if (b.contains(entry.getKey())) {
                infoMap.put(entry.getKey(), entry.getValue());
            }
        }
        return infoMap;
    }

    @Override
    public Set<Class<? extends t>> b() {
        return b;
    }

    @Override
    public boolean c() {
        // A null delegate counts as true.
        if (a == null) {
            return true;
        }
        return a.c();
    }
}
