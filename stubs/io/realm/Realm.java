/*
 * Stand-in for Realm's native store (io.realm), whose native core has no build for the JVM: an in-memory object store that
 * lives as long as the process. Stored ("managed") objects are the model objects themselves, so objects read back are the
 * stored ones and later edits persist. Copy-in takes in every object reachable through RealmObject and RealmList fields and
 * gives each null RealmList field an empty list; a commit takes in objects set into stored objects since. Deleting an object
 * also removes it from every list and link of the stored objects. One write transaction runs at a time across threads; the
 * store's bookkeeping is kept here, outside the objects, so Gson sees no state of it in RealmObject or RealmList.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static final Object LOCK = new Object(); // guards the two maps below
    private static final Map<Class<?>, List<RealmObject>> TABLES = new HashMap<>(); // stored objects by class, in insertion order
    private static final Map<RealmObject, Boolean> STORED = new IdentityHashMap<>();
    private static final ReentrantLock WRITE = new ReentrantLock(); // held from beginTransaction to commitTransaction
    private static final Map<Class<?>, Model> MODELS = new ConcurrentHashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private boolean closed;
    private boolean inTransaction;

    public static void init(Context context) {
        // Nothing to load: the store is in memory.
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration() first.");
        }
        return new Realm();
    }

    /** Empties the store (there is one in-memory store, whatever the configuration). */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (LOCK) {
            TABLES.clear();
            STORED.clear();
        }
        return true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Closing in a write transaction ends it (the in-memory changes stay, there is nothing to roll back). */
    public void close() {
        if (inTransaction) {
            inTransaction = false;
            WRITE.unlock();
        }
        closed = true;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Waits while another thread is in a write transaction. */
    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        WRITE.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        synchronized (LOCK) {
            store(new ArrayList<Object>(STORED.keySet()), false);
        }
        inTransaction = false;
        WRITE.unlock();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** Stores the object and all it reaches; returns the object itself, now stored. */
    public <E extends RealmObject> E copyToRealm(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        synchronized (LOCK) {
            store(Collections.singletonList(object), true);
        }
        return object;
    }

    /** A snapshot of the stored objects of one class. */
    static List<RealmObject> objects(Class<?> clazz) {
        synchronized (LOCK) {
            List<RealmObject> table = TABLES.get(clazz);
            return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table);
        }
    }

    /** Removes the objects from the store and from every list and link field of the stored objects. */
    static void delete(Collection<? extends RealmObject> objects) {
        synchronized (LOCK) {
            Map<Object, Boolean> gone = new IdentityHashMap<>();
            for (RealmObject object : objects) {
                if (STORED.containsKey(object) && !WRITE.isHeldByCurrentThread()) {
                    throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
                }
                gone.put(object, Boolean.TRUE);
            }
            Set<Class<?>> classes = new HashSet<>();
            for (Object object : gone.keySet()) {
                if (STORED.remove(object) != null) {
                    classes.add(object.getClass());
                }
            }
            for (Class<?> clazz : classes) {
                TABLES.get(clazz).removeIf(gone::containsKey);
            }
            for (RealmObject holder : STORED.keySet()) {
                for (Field field : model(holder.getClass()).links) {
                    Object value = get(field, holder);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(gone::containsKey);
                    } else if (value != null && gone.containsKey(value)) {
                        set(field, holder, null);
                    }
                }
            }
        }
    }

    /* Takes in the objects reachable from roots that are not stored yet (checking their primary keys first when copying in)
     * and gives every reached object an empty list for each null RealmList field. Called under LOCK. */
    private static void store(List<Object> roots, boolean copyIn) {
        Map<Object, Boolean> seen = new IdentityHashMap<>();
        List<RealmObject> fresh = new ArrayList<>();
        ArrayDeque<Object> todo = new ArrayDeque<>(roots);
        while (!todo.isEmpty()) {
            Object object = todo.pop();
            if (seen.put(object, Boolean.TRUE) != null) {
                continue;
            }
            if (!STORED.containsKey(object)) {
                fresh.add((RealmObject) object);
            }
            for (Field field : model(object.getClass()).links) {
                Object value = get(field, object);
                for (Object item : value instanceof RealmList ? (RealmList<?>) value : Collections.singletonList(value)) {
                    if (item instanceof RealmObject) {
                        todo.push(item);
                    }
                }
            }
        }
        if (copyIn) {
            for (RealmObject object : fresh) {
                Field key = model(object.getClass()).primaryKey;
                if (key == null) {
                    continue;
                }
                for (RealmObject other : objects(object.getClass())) {
                    if (Objects.equals(get(key, object), get(key, other))) {
                        throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + get(key, object));
                    }
                }
            }
        }
        for (Object object : seen.keySet()) {
            for (Field field : model(object.getClass()).links) {
                if (field.getType() == RealmList.class && get(field, object) == null) {
                    set(field, object, new RealmList<>());
                }
            }
        }
        for (RealmObject object : fresh) {
            STORED.put(object, Boolean.TRUE);
            List<RealmObject> table = TABLES.get(object.getClass());
            if (table == null) {
                table = new ArrayList<>();
                TABLES.put(object.getClass(), table);
            }
            table.add(object);
        }
    }

    static Model model(Class<?> clazz) {
        Model model = MODELS.get(clazz);
        if (model == null) {
            model = new Model(clazz);
            MODELS.put(clazz, model);
        }
        return model;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored fields of a model class (not static, transient or @Ignore), read by reflection. */
    static final class Model {
        final Map<String, Field> fields = new HashMap<>();
        final List<Field> links = new ArrayList<>(); // RealmObject and RealmList fields
        Field primaryKey;

        Model(Class<?> clazz) {
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                    if (field.getType() == RealmList.class || RealmObject.class.isAssignableFrom(field.getType())) {
                        links.add(field);
                    }
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        primaryKey = field;
                    }
                }
            }
        }

        Field field(String name) {
            Field field = fields.get(name);
            if (field == null) {
                throw new IllegalArgumentException("Field '" + name + "' does not exist.");
            }
            return field;
        }
    }
}
