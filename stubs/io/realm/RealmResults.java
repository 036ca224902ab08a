// Stand-in for Realm's RealmResults (io.realm; Realm's native engine cannot run here): the stored
// objects a query found, in order.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /** A new result, sorted ascending by the named field (nulls first). */
    public RealmResults<E> sort(final String fieldName) {
        List<E> sorted = new ArrayList<>(objects);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                // A field whose type is not Comparable fails with ClassCastException here, where
                // Realm rejects unsortable field types with IllegalArgumentException.
                Comparable<Object> x = (Comparable<Object>) Realm.read(a, fieldName);
                Object y = Realm.read(b, fieldName);
                return x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
            }
        });
        return new RealmResults<>(sorted);
    }
}
