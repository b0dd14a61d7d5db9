// Stand-in for the engine's class of this name; the engine is not to be had here.
package com.streambase.sb;

/**
 * Kinds of entity that the engine lists.
 */
public enum EntityType {
    /**
     * A container of operators.
     */
    CONTAINER,
    /**
     * An operator.
     */
    OPERATOR
}
