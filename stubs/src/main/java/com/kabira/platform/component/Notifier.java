// Stand-in for the host runtime's class of this name; the host is not to be had here.
package com.kabira.platform.component;

/**
 * Base of a component's notifier, which the host calls as it starts and stops the component.
 */
public class Notifier {
    /**
     * Called before the node's configuration is loaded.
     */
    public void preConfigurationInitialize() {
    }

    /**
     * Called after the node's configuration is unloaded.
     */
    public void postConfigurationTerminate() {
    }
}
