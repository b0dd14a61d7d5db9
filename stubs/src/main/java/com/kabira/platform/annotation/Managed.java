// Stand-in for the host runtime's class of this name; the host is not to be had here.
package com.kabira.platform.annotation;

/**
 * Marks a class whose objects live in the managed-object store.
 */
public @interface Managed {
}
