// Stand-in for the host runtime's class of this name; the host is not to be had here.
package com.kabira.platform;

import java.util.LinkedHashMap;

/**
 * The values of a key's fields, in the order they are added.
 */
public class KeyFieldValueList {
    /**
     * Field values by field name.
     */
    final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    /**
     * Adds a field's value.
     *
     * @param fieldName the field's name
     * @param value     the value
     */
    public void add(String fieldName, Object value) {
        values.put(fieldName, value);
    }
}
