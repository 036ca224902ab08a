// Stand-in for Realm's RealmQuery (io.realm; Realm's native engine cannot run here): filters the
// stored objects of one class.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final List<E> objects;

    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<E> matches = new ArrayList<>();
        for (E object : objects) {
            Object fieldValue = Realm.read(object, fieldName);
            // A field that is not a String never matches here, where Realm rejects a type mismatch
            // with an exception.
            if (value == null ? fieldValue == null : value.equals(fieldValue)) {
                matches.add(object);
            }
        }
        return new RealmQuery<>(matches);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(objects);
    }

    /** The stored object itself, so changes made to it in a transaction are kept. */
    public E findFirst() {
        return objects.isEmpty() ? null : objects.get(0);
    }
}
