// Stand-in for the host runtime's class of this name; the host is not to be had here.
package com.kabira.platform.annotation;

/**
 * Declares a key of a managed class.
 */
public @interface Key {
    /**
     * @return the key's name
     */
    String name();

    /**
     * @return the fields that make up the key
     */
    String[] fields();

    /**
     * @return whether at most one object has each key value
     */
    boolean unique();
}
