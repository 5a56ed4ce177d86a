// Stand-in for Realm's io.realm.RealmObject: base of the models the Realm stand-in stores.
package io.realm;

import java.util.Collections;

public abstract class RealmObject {

    /**
     * An object found in no store is skipped without error, while Realm throws
     * IllegalArgumentException for an unmanaged object.
     */
    public final void deleteFromRealm() {
        for (Realm.Store store : Realm.STORES.values()) {
            if (store.table(getClass()).contains(this)) store.delete(Collections.singletonList(this));
        }
    }
}
