// Stand-in for the host runtime's class of this name; the host is not to be had here.
package com.kabira.platform;

/**
 * Creates queries on the keys of managed classes.
 *
 * @param <T> the managed class
 */
public class KeyManager<T> {
    /**
     * Creates a query on a key of a class.
     *
     * @param type    the class, whose subclasses match too
     * @param keyName the key's name
     * @return the query
     */
    public KeyQuery<T> createKeyQuery(Class<T> type, String keyName) {
        return new KeyQuery<>(type);
    }
}
