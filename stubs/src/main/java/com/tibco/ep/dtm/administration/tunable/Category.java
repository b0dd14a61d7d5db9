// Stand-in for the host runtime's class of this name; the host is not to be had here.
package com.tibco.ep.dtm.administration.tunable;

import com.kabira.platform.annotation.Key;
import com.kabira.platform.annotation.Managed;

/**
 * A tuner category: a named group of tunables that the tuner lists, reads and sets.
 */
@Key(fields = { "name" }, name = "ByName", unique = true)
@Managed
public abstract class Category {
    /**
     * Name of the category.
     */
    final String name;

    /**
     * @param name the category's name
     */
    protected Category(String name) {
        this.name = name;
    }

    /**
     * @return whether the tunables are kept per engine
     */
    public abstract boolean getPerEngine();

    /**
     * @param engine the engine
     * @return the names of the engine's tunables
     */
    public abstract String[] getTunableNames(String engine);

    /**
     * @param name   the tunable's name
     * @param engine the engine
     * @return its value
     */
    public abstract String getTunable(String name, String engine);

    /**
     * @param name   the tunable's name
     * @param engine the engine
     * @param value  the new value
     * @return an error message, or null when set
     */
    public abstract String setTunable(String name, String engine, String value);

    /**
     * @param name   the tunable's name
     * @param engine the engine
     * @return its initial value
     */
    public abstract String getTunableInitialValue(String name, String engine);

    /**
     * @return the names of the tunables
     */
    public abstract String[] getTunableNames();

    /**
     * @param name the tunable's name
     * @return its value
     */
    public abstract String getTunable(String name);

    /**
     * @param name the tunable's name
     * @return its initial value
     */
    public abstract String getTunableInitialValue(String name);

    /**
     * @param name  the tunable's name
     * @param value the new value
     * @return an error message, or null when set
     */
    public abstract String setTunable(String name, String value);
}
