// Stand-in for the host runtime's class of this name; the host is not to be had here.
package com.kabira.platform;

import java.util.ArrayList;
import java.util.List;

/**
 * The managed-object store, kept in memory for this JVM.
 */
public class ManagedObject {
    /**
     * Every stored object.
     */
    static final List<Object> objects = new ArrayList<>();

    /**
     * Removes an object from the store.
     *
     * @param object the object
     */
    public static synchronized void delete(Object object) {
        objects.remove(object);
    }
}
