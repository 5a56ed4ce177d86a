package jp.co.weltalin.android.mobileinsight.a;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.c;
import io.realm.internal.o;
import io.realm.internal.p;
import io.realm.n;
import io.realm.t;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class holds a collection of {@link io.realm.internal.o}'s and acts as a
 * proxy towards them, combining them into one mediator.
 *
 * It has one important limitation: It is not possible to have two different model
 * classes with the same internal name.
 */
public class a extends o {

    /**
     * Each model class maps to the o that supplied it. This map is unmodifiable after
     * construction.
     */
    private final Map<Class<? extends t>, o> a;
    /**
     * Maps an internal name to its class. It is used only to detect two different classes that
     * share one internal name.
     */
    private final Map<String, Class<? extends t>> b = new HashMap<String, Class<? extends t>>();

    public a(o... mediators) {
        Map<Class<? extends t>, o> providerMap = new HashMap<Class<? extends t>, o>();

        // A null array leaves the map empty, so every per-class call below throws.
        if (mediators != null) {
            for (o mediator : mediators) {
                for (Class<? extends t> clazz : mediator.b()) {
                    String internalClassName = mediator.b(clazz);
                    Class<? extends t> classByInternalName = b.get(internalClassName);
                    // The same class may come from several o's. Only different classes under one
                    // internal name are rejected.
                    if (classByInternalName != null && !classByInternalName.equals(clazz)) {
                        throw new IllegalStateException(String.format(
                                "It is not allowed for two different model classes to share the same internal name in Realm. " +
                                "The classes %s and %s are being included from the modules '%s' and '%s' and they share the same internal name '%s'.", 
                                classByInternalName, clazz, providerMap.get(classByInternalName), mediator, internalClassName));
                    }
                    // When one class comes from several o's, the last one given wins.
                    providerMap.put(clazz, mediator);
                    b.put(internalClassName, clazz);
                }
            }
        }
        this.a = Collections.unmodifiableMap(providerMap);
    }

    /**
     * Every per-class method routes through here. A class that no o supplied gets a
     * RealmException.
     */
    private o e(Class<? extends t> clazz) {
        o mediator = a.get(clazz);
        if (mediator == null) {
            throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return mediator;
    }

    @Override
    public c a(Class<? extends t> clazz, OsSchemaInfo columnInfo) {
        return e(clazz).a(clazz, columnInfo);
    }

    @Override
    public <E extends t> E a(n realm, E obj, boolean update, Map<t, io.realm.internal.n> cache) {
        // The lookup uses the class given by Util.a on the object's runtime class, not the
        // object's declared type.
        return e(Util.a(obj.getClass())).a(realm, obj, update, cache);
    }

    @Override
    public <E extends t> E a(E realmObject, int maxDepth, Map<t, io.realm.internal.n.a<t>> cache) {
        return e(Util.a(realmObject.getClass())).a(realmObject, maxDepth, cache);
    }

    @Override
    public <E extends t> E a(Class<E> clazz,
                          Object baseRealm,
                          p row,
                          c columnInfo,
                          boolean acceptDefaultValue,
                          List<String> excludeFields) {
        return e(clazz).a(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    protected String a(Class<? extends t> clazz) {
        return e(clazz).b(clazz);
    }

    @Override
    public Map<Class<? extends t>, OsObjectSchemaInfo> a() {
        Map<Class<? extends t>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends t>, OsObjectSchemaInfo>();
        // Each o's schema info is merged in. On a duplicate class key, the later o's entry
        // replaces the earlier one.
        for (o mediator : a.values()) {
            infoMap.putAll(mediator.a());
        }
        return infoMap;
    }

    @Override
    public Set<Class<? extends t>> b() {
        return a.keySet();
    }

    @Override
    public boolean c() {
        // This is true only if every o returns true. It is also true when there are none.
        for (Map.Entry<Class<? extends t>, o> entry : a.entrySet()) {
            if (!entry.getValue().c()) {
                return false;
            }
        }
        return true;
    }
}
