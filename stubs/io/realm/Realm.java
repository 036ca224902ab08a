// Stand-in for Realm (io.realm): its AAR needs a native library for Android and a build-time
// bytecode transformer, so it cannot run here. This is a small in-process store: objects are kept
// per class, keyed by their @PrimaryKey field, and live as long as the process.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static final Map<Class<?>, LinkedHashMap<Object, RealmObject>> STORE = new HashMap<>();
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private boolean closed;
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> beforeTransaction;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        // The configuration is kept but never read here, where Realm applies its file and
        // migration settings to the instances it opens.
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm.");
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
        // A new instance comes back on every call, with no thread check, where Realm caches one
        // per thread and rejects use from other threads.
        return new Realm();
    }

    public void beginTransaction() {
        checkOpen();
        WRITE_LOCK.lock();
        synchronized (STORE) {
            beforeTransaction = new HashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : STORE.entrySet()) {
                LinkedHashMap<Object, RealmObject> copy = new LinkedHashMap<>();
                for (Map.Entry<Object, RealmObject> row : table.getValue().entrySet()) {
                    RealmObject object = newInstance(row.getValue());
                    copyFields(row.getValue(), object);
                    copy.put(row.getKey(), object);
                }
                beforeTransaction.put(table.getKey(), copy);
            }
        }
    }

    public void commitTransaction() {
        beforeTransaction = null;
        // With no transaction open, unlock throws IllegalMonitorStateException here, where Realm
        // throws IllegalStateException.
        WRITE_LOCK.unlock();
    }

    /** Drops every change made since beginTransaction and ends the transaction. */
    public void cancelTransaction() {
        checkInTransaction();
        synchronized (STORE) {
            STORE.clear();
            // The snapshot copies are put back, so objects fetched before the rollback are no
            // longer the stored ones, unlike Realm's managed objects, which show the rolled-back
            // values.
            STORE.putAll(beforeTransaction);
        }
        beforeTransaction = null;
        WRITE_LOCK.unlock();
    }

    public boolean isInTransaction() {
        return WRITE_LOCK.isHeldByCurrentThread();
    }

    /** After close the instance is unusable, as Realm's is. */
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private static void checkInTransaction() {
        if (!WRITE_LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** Stores a copy of object, or updates the stored one with the same primary key; returns the stored one. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        checkInTransaction();
        synchronized (STORE) {
            LinkedHashMap<Object, RealmObject> table = table(object.getClass());
            Object key = read(object, primaryKey(object.getClass()).getName());
            @SuppressWarnings("unchecked")
            E stored = (E) table.get(key);
            if (stored == null) {
                stored = newInstance(object);
                table.put(key, stored);
            }
            // The copy is shallow, so linked RealmObjects are neither copied nor stored, and the
            // returned object can be changed outside a transaction, unlike Realm's managed
            // objects.
            copyFields(object, stored);
            return stored;
        }
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        synchronized (STORE) {
            List<E> objects = new ArrayList<>();
            for (RealmObject object : table(clazz).values()) {
                objects.add(clazz.cast(object));
            }
            // The query holds a snapshot of the table taken now, where Realm's results follow
            // later writes.
            return new RealmQuery<>(objects);
        }
    }

    /** Unmanaged copies: changing them leaves the stored objects as they are. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            E copy = newInstance(object);
            copyFields(object, copy);
            copies.add(copy);
        }
        return copies;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkOpen();
        checkInTransaction();
        synchronized (STORE) {
            table(clazz).clear();
        }
    }

    private static LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = STORE.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            STORE.put(clazz, table);
        }
        return table;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey field");
    }

    static Object read(Object object, String fieldName) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                try {
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: " + fieldName);
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : fields(from.getClass())) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E newInstance(E object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            return (E) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
