// Stand-in for the host runtime's class of this name; the host is not to be had here.
package com.kabira.platform.annotation;

/**
 * Names the key field that a constructor parameter sets.
 */
public @interface KeyField {
    /**
     * @return the field's name
     */
    String fieldName();
}
