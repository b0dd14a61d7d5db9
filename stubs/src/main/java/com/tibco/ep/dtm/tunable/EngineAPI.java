// Stand-in for the host runtime's class of this name; the host is not to be had here.
package com.tibco.ep.dtm.tunable;

/**
 * Facts about the node's engines.
 */
public class EngineAPI {
    /**
     * @param platformEngineName the platform's name for the engine
     * @return the engine's name, the same string here
     */
    public static String getEngineName(String platformEngineName) {
        return platformEngineName;
    }
}
