// Stand-in for the host runtime's class of this name; the host is not to be had here.
package com.kabira.platform;

/**
 * Thrown when a resource of the runtime cannot be had.
 */
public class ResourceUnavailableException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
