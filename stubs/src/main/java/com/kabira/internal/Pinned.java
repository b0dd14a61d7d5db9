// Stand-in for the host runtime's class of this name; the host is not to be had here.
package com.kabira.internal;

/**
 * Marks a managed method that runs on the caller's thread; the stand-in only carries it.
 */
public @interface Pinned {
}
