// Stand-in for the host runtime's class of this name; the host is not to be had here.
package com.kabira.platform;

/**
 * The lock a query takes on its result.
 */
public enum LockMode {
    /**
     * No lock.
     */
    NOLOCK
}
