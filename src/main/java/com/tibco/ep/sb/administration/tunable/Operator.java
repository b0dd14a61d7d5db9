/*
 * Exposes the runtime properties of an engine's operators as tunables named operator.property. It
 * walks the engine's containers and their operators through Engine's JMX-backed queries.
 * Engine.get must find the engine object first; without one, each per-engine method returns null
 * or an empty array. getTunableNames records the 'name : value' strings it sees for an engine the
 * first time it runs, and getTunableInitialValue reads from that record, so initial values exist
 * only after names were listed for that engine. Caller-supplied names are matched against full
 * names by dotted suffix in match.
 */
package com.tibco.ep.sb.administration.tunable;

import com.kabira.platform.KeyFieldValueList;
import com.kabira.platform.KeyManager;
import com.kabira.platform.KeyQuery;
import com.kabira.platform.LockMode;
import com.kabira.platform.ResourceUnavailableException;
import com.streambase.sb.EntityType;
import com.tibco.ep.dtm.administration.tunable.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.management.MBeanException;

/**
 * Tuner category exposing the properties of the operators running in an engine.
 * The values first seen per engine are kept as the initial values.
 *
 */
public class Operator extends Category {

    private static final String NAME = "operator";

    Operator(String name) {
        super(name);
    }

    /**
     * Keyed by engine (data store) name; each entry holds the 'operator.property : value' strings
     * captured on the first getTunableNames call for that engine.
     */
    private static final HashMap<String, String[]> initialValues = new HashMap<>();

    /**
     * Get the operator category object instance provided by this tunable.
     * 
     * @return the operator category
     */
    static Operator getOrCreate() {
        // Looks up the category by its fixed name through the ByName key and creates it if absent,
        // so repeated calls yield the same object.
        KeyManager<Operator> manager = new KeyManager<>();
        @SuppressWarnings("unchecked")
        KeyQuery<Operator> query = manager.createKeyQuery(Operator.class, "ByName");
        KeyFieldValueList keys = new KeyFieldValueList();
        keys.add("name", NAME);
        query.defineQuery(keys);
        return query.getOrCreateSingleResult(LockMode.NOLOCK, null);
    }

    @Override
    public String[] getTunableNames(String dataStore) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> fullValues = new ArrayList<>();
        Engine engine = Engine.get(dataStore);
        if (engine == null) {
            return new String[0];
        }
        try {
            // Containers are listed with an empty container argument, then the operators within
            // each container; only operators that hasProperties accepts contribute entries.
            for (String container : engine.listEntities("", EntityType.CONTAINER.toString())) {
                for (String operatorName : engine.listEntities(container, EntityType.OPERATOR.toString())) {
                    if (engine.hasProperties(operatorName)) {
                        for (String x : engine.getOperatorProperties(container, operatorName)) {
                            // Each property string has the form 'name : value', so the text before
                            // the first separator is the property name; fullValues keeps the value
                            // too, for initialValues.
                            final String propertyName = x.split(" : ")[0];
                            names.add(operatorName + "." + propertyName);
                            fullValues.add(operatorName + "." + x);
                        }
                    }
                }
            }
        } catch (ResourceUnavailableException e) {
        }
        // Only the first listing per engine is stored, so later changes to property values do not
        // alter the initial values.
        if (initialValues.get(dataStore) == null) {
            initialValues.put(dataStore, fullValues.toArray(new String[fullValues.size()]));
        }
        return names.toArray(new String[names.size()]);
    }

    @Override
    public boolean getPerEngine() {
        return true;
    }

    @Override
    public String getTunable(String name, String engine) {
        Engine e = Engine.get(engine);
        if (e == null)
            return null;

        // Fast path: for a full name such as 'default.map.rate', the parts before the last form
        // the operator 'default.map', the first part 'default' is taken as the container, and
        // 'rate' is the property.
        String[] fullNameParts = name.split("\\.");

        if (fullNameParts.length > 1) {
            String operatorName = String.join(".", Arrays.copyOfRange(fullNameParts, 0, fullNameParts.length - 1));
            String container = fullNameParts[0];

            // If the operator exists but has no tunable properties the result is null; if it does
            // not exist, the name may be a suffix and falls through to the scan below.
            if (e.exists(operatorName)) {
                if (e.hasProperties(operatorName)) {
                    return e.getOperatorProperty(container, operatorName, fullNameParts[fullNameParts.length - 1]);
                } else
                    return null;
            }
        }

        try {
            for (String container : e.listEntities("", EntityType.CONTAINER.toString())) {
                for (String operatorName : e.listEntities(container, EntityType.OPERATOR.toString())) {
                    if (e.hasProperties(operatorName)) {
                        for (String x : e.getOperatorProperties(container, operatorName)) {
                            String[] s = x.split(" : ");
                            assert (s.length >= 1) : s;
                            final String propertyName = x.split(" : ")[0];
                            // A property string without a value part yields an empty string rather
                            // than null.
                            String propertyValue = "";
                            if (s.length >= 2) {
                                propertyValue = x.split(" : ")[1];
                            }
                            // The first property whose full name ends with the given name on a dot
                            // boundary wins, in container-then-operator listing order.
                            if (match(operatorName + "." + propertyName, name)) {
                                return propertyValue;
                            }
                        }
                    }
                }
            }
        } catch (ResourceUnavailableException e1) {
        }
        return null;
    }

    @Override
    public String setTunable(String name, String engine, String value) {
        Engine e = Engine.get(engine);
        if (e == null)
            return null;

        try {
            for (String container : e.listEntities("", EntityType.CONTAINER.toString())) {
                for (String operatorName : e.listEntities(container, EntityType.OPERATOR.toString())) {
                    if (e.hasProperties(operatorName)) {
                        for (String x : e.getOperatorProperties(container, operatorName)) {
                            String[] s = x.split(" : ");
                            assert (s.length >= 1) : s;
                            final String propertyName = x.split(" : ")[0];
                            // Unlike getTunable, every matching property is set, so a short name
                            // such as 'rate' updates that property on each operator that has it.
                            if (match(operatorName + "." + propertyName, name)) {
                                e.setOperatorProperty(container, operatorName, propertyName, value);
                            }
                        }
                    }
                }
            }
        } catch (MBeanException t) {
            // Walks to the innermost cause so the caller gets the management bean's own rejection
            // message; a null return means success or that nothing matched.
            Throwable cause = t;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            return cause.getMessage();
        } catch (ResourceUnavailableException e1) {
        }

        return null;
    }

    @Override
    public String getTunableInitialValue(String name, String engine) {
        String[] initial = initialValues.get(engine);
        if (initial != null) {
            for (String x : initial) {
                String[] s = x.split(" : ");
                if (s.length >= 1) {
                    final String propertyName = x.split(" : ")[0];
                    String propertyValue = "";
                    if (s.length >= 2) {
                        propertyValue = x.split(" : ")[1];
                    }
                    // Stored entries already include the operator name, so the whole stored name
                    // is matched against the caller's name.
                    if (match(propertyName, name)) {
                        return propertyValue;
                    }
                } else {
                    System.out.println("**** ERRROR");
                }

            }
        }
        return null;
    }

    /**
     * The engine-less variants are not supported by this per-engine category and return null.
     */
    @Override
    public String[] getTunableNames() {
        return null;
    }

    @Override
    public String getTunable(String propertyName) {
        return null;
    }

    @Override
    public String getTunableInitialValue(String propertyName) {
        return null;
    }

    @Override
    public String setTunable(String propertyName, String value) {
        return null;
    }

    /**
     * Returns if the 'given' string matches a particular property.
     *
     * @param fullName Full name of a property.
     * @param name     A user-specified name which may match just the tail end of
     *                 the full name of a property.
     * @return true if they match, false otherwise.
     */
    boolean match(String fullName, String name) {
        // A null name matches every property.
        if (name == null) {
            return true;
        }
        String[] fullNameParts = fullName.split("\\.");
        // Tries suffixes from shortest to longest: for 'default.map.rate', the name 'map.rate'
        // matches at the second suffix, while 'ap.rate' matches none because only whole
        // dot-separated parts are compared.
        for (int i = fullNameParts.length - 1; i >= 0; i--) {
            if (name.equals(String.join(".", Arrays.copyOfRange(fullNameParts, i, fullNameParts.length)))) {
                return true;
            }
        }

        return false;
    }

}
