// Stand-in for the host runtime's class of this name; the host is not to be had here.
package com.kabira.platform;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;

/**
 * A query that finds a stored object by the values of its key fields.
 *
 * @param <T> the managed class
 */
public class KeyQuery<T> {
    /**
     * The queried class.
     */
    private final Class<T> type;

    /**
     * The key values to match.
     */
    private KeyFieldValueList keys;

    KeyQuery(Class<T> type) {
        this.type = type;
    }

    /**
     * Sets the key values to match.
     *
     * @param keys the values
     */
    public void defineQuery(KeyFieldValueList keys) {
        this.keys = keys;
    }

    /**
     * Finds the matching object.
     *
     * @param lockMode the lock to take
     * @return the object, or null if none matches
     */
    public T getSingleResult(LockMode lockMode) {
        synchronized (ManagedObject.class) {
            for (Object object : ManagedObject.objects) {
                if (type.isInstance(object) && matches(object)) {
                    return type.cast(object);
                }
            }
            return null;
        }
    }

    /**
     * Finds the matching object, or creates and stores one through the constructor that takes
     * the key values in their order.
     *
     * @param lockMode the lock to take
     * @param values   other field values for a new object (unused)
     * @return the object
     */
    public T getOrCreateSingleResult(LockMode lockMode, KeyFieldValueList values) {
        synchronized (ManagedObject.class) {
            T found = getSingleResult(lockMode);
            if (found != null) {
                return found;
            }
            try {
                for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                    if (constructor.getParameterCount() == keys.values.size()) {
                        constructor.setAccessible(true);
                        T created = type.cast(constructor.newInstance(keys.values.values().toArray()));
                        ManagedObject.objects.add(created);
                        return created;
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("no constructor of " + type + " takes the key values");
        }
    }

    /**
     * @param object a stored object
     * @return whether its key fields hold the queried values
     */
    private boolean matches(Object object) {
        for (Map.Entry<String, Object> key : keys.values.entrySet()) {
            if (!Objects.equals(fieldValue(object, key.getKey()), key.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param object an object
     * @param name   a field declared in its class or a superclass
     * @return the field's value, or null if there is no such field
     */
    private static Object fieldValue(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                continue;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
