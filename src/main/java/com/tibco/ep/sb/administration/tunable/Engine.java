package com.tibco.ep.sb.administration.tunable;

import com.kabira.internal.Pinned;
import com.kabira.platform.KeyFieldValueList;
import com.kabira.platform.KeyManager;
import com.kabira.platform.KeyQuery;
import com.kabira.platform.LockMode;
import com.kabira.platform.annotation.Key;
import com.kabira.platform.annotation.KeyField;
import com.kabira.platform.annotation.Managed;

import java.lang.management.ManagementFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Represents the engine entity for tunables provided by this component.
 */
@Key(fields = { "name" }, name = "ByName", unique = true)
final @Managed
class Engine {
    /**
     * Name of the engine represented by this object.
     */
    final String name;

    // Read from a system property once per Engine instance; when unset, the default StreamBase
    // management MBean name is used by every JMX call below.
    private final String STREAMBASE_JMX_MANAGEMENT_NAME = System
            .getProperty("streambase.jmx.server.name", "StreamBase:type=Server,name=Management");
    private static final String OUTPUT_ADAPTER = "output-adapter";
    private static final String INPUT_ADAPTER = "input-adapter";
    private static final String JAVA = "java";

    // The name is the only field of the unique "ByName" key, so at most one Engine exists per
    // name.
    Engine(@KeyField(fieldName = "name") String name) {
        this.name = name;
    }

    /**
     * Finds the engine object with the given name or creates it.
     * 
     * @param name the engine name
     * @return the engine
     */
    static Engine getOrCreate(String name) {

        // Looks up by the unique "ByName" key and creates the object only when none matches, so
        // repeated calls with one name return the same Engine. No lock is taken on the result.
        KeyManager<Engine> manager = new KeyManager<>();
        @SuppressWarnings("unchecked")
        KeyQuery<Engine> query = manager.createKeyQuery(Engine.class, "ByName");
        KeyFieldValueList keys = new KeyFieldValueList();
        keys.add("name", name);
        query.defineQuery(keys);
        return query.getOrCreateSingleResult(LockMode.NOLOCK, null);
    }

    /**
     * Finds a previously created object representing the engine.
     * 
     * @param name the engine name
     * @return the engine, or null if none exists
     */
    static Engine get(String name) {

        // Same key lookup as getOrCreate but never creates; returns null when no Engine has this
        // name.
        KeyManager<Engine> manager = new KeyManager<>();
        @SuppressWarnings("unchecked")
        KeyQuery<Engine> query = manager.createKeyQuery(Engine.class, "ByName");
        KeyFieldValueList keys = new KeyFieldValueList();
        keys.add("name", name);
        query.defineQuery(keys);
        return query.getSingleResult(LockMode.NOLOCK);
    }

    /**
     * Get the list of entities matching the filtering.
     *
     * @param container Container to search in.
     * @param type      Entity type, as defined in com.streambase.sb.EntityType.
     */
    @Pinned
    String[] listEntities(String container, String type) {
        MBeanServer mbsc = ManagementFactory.getPlatformMBeanServer();
        ObjectName objectName;
        try {
            // A malformed management name yields an empty result instead of an exception.
            objectName = new ObjectName(STREAMBASE_JMX_MANAGEMENT_NAME);
        } catch (MalformedObjectNameException e1) {
            return new String[0];
        }
        try {
            final String[] objSignature = new String[1];
            // The MBean operation takes a single String[] parameter, so the signature is the array
            // type descriptor and all arguments are packed into one String[].
            objSignature[0] = "[Ljava.lang.String;";
            final Object[] objParams = new Object[1];
            objParams[0] = new String[] { container, type, "3" };
            // A missing bean, reflection failure or bean exception falls through to an empty
            // array, so callers simply iterate over nothing.
            return (String[]) mbsc.invoke(objectName, "listEntities", objParams, objSignature);
        } catch (InstanceNotFoundException e) {
        } catch (ReflectionException e) {
        } catch (MBeanException e) {
        }
        return new String[0];
    }

    /**
     * Get all of an operator's properties. Returned in an array of the form "name :
     * value".
     *
     * @see getOperatorProperty
     *
     * @param container    the container in which the application resides
     * @param operatorName the name of the operator for which to retrieve runtime
     *                     properties
     * @return an array of the String representations of the operator's runtime
     *         properties
     */
    @Pinned
    String[] getOperatorProperties(String container, String operatorName) {
        MBeanServer mbsc = ManagementFactory.getPlatformMBeanServer();
        ObjectName objectName;
        try {
            objectName = new ObjectName(STREAMBASE_JMX_MANAGEMENT_NAME);
        } catch (MalformedObjectNameException e1) {
            return new String[0];
        }
        try {
            final String[] objSignature = new String[1];
            objSignature[0] = "[Ljava.lang.String;";
            final Object[] objParams = new Object[1];
            objParams[0] = new String[] { container, operatorName };
            // Each returned entry has the form "name : value", which Operator splits on " : ".
            return (String[]) mbsc.invoke(objectName, "getOperatorProperties", objParams, objSignature);
        } catch (InstanceNotFoundException e) {
        } catch (ReflectionException e) {
        } catch (MBeanException e) {
        }
        return new String[0];
    }

    /**
     * Get an operator's property value.
     *
     * @param container    the container in which the application resides
     * @param operatorName the name of the operator for which to retrieve runtime
     *                     properties
     * @param property     the property for which to retrieve the value
     * @return the value of the operator property
     */
    @Pinned
    String getOperatorProperty(String container, String operatorName, String property) {
        MBeanServer mbsc = ManagementFactory.getPlatformMBeanServer();
        ObjectName objectName;
        try {
            objectName = new ObjectName(STREAMBASE_JMX_MANAGEMENT_NAME);
        } catch (MalformedObjectNameException e1) {
            return null;
        }
        try {
            final String[] objSignature = new String[1];
            objSignature[0] = "[Ljava.lang.String;";
            final Object[] objParams = new Object[1];
            objParams[0] = new String[] { container, operatorName, property };
            // Null covers both a failed call and whatever null the bean itself returns.
            return (String) mbsc.invoke(objectName, "getOperatorProperty", objParams, objSignature);
        } catch (InstanceNotFoundException e) {
        } catch (ReflectionException e) {
        } catch (MBeanException e) {
        }
        return null;
    }

    /**
     * Get an operator's type.
     *
     * @param operatorName the name of the operator for which to retrieve runtime
     *                     properties
     * @return the type of the operator
     */
    @Pinned
    String getOperatorType(String operatorName) {
        MBeanServer mbsc = ManagementFactory.getPlatformMBeanServer();
        ObjectName objectName;
        try {
            objectName = new ObjectName(STREAMBASE_JMX_MANAGEMENT_NAME);
        } catch (MalformedObjectNameException e1) {
            return null;
        }
        try {
            final String[] objSignature = new String[1];
            // Unlike the other operations, "describe" takes one plain String, not a String[].
            objSignature[0] = "java.lang.String";
            final Object[] objParams = new Object[1];
            objParams[0] = operatorName;
            String describe = (String) mbsc.invoke(objectName, "describe", objParams, objSignature);
            // Takes the type attribute of the first operator element, e.g. `<operator name="c.op"
            // type="java">` gives "java". The name attribute must come before type for a match.
            Pattern pattern = Pattern.compile("<operator name=\"[^\"]*\" type=\"([^\"]*)\">");
            Matcher matcher = pattern.matcher(describe);
            // No operator element means null, which exists() reads as "no such operator".
            if (!matcher.find()) {
                return null;
            }
            return matcher.group(1);
        } catch (InstanceNotFoundException e) {
        } catch (ReflectionException e) {
        } catch (MBeanException e) {
        }
        return null;
    }

    /**
     * Set an operator's property.
     *
     * @param container    the container in which the application resides
     * @param operatorName the name of the operator containing the property
     * @param property     the property to be set
     * @param value        the new value for the property
     * @throws MBeanException if the management bean rejects the change
     */
    @Pinned
    void setOperatorProperty(String container, String operatorName, String property, String value)
            throws MBeanException {
        MBeanServer mbsc = ManagementFactory.getPlatformMBeanServer();
        ObjectName objectName;
        try {
            objectName = new ObjectName(STREAMBASE_JMX_MANAGEMENT_NAME);
        } catch (MalformedObjectNameException e1) {
            return;
        }
        try {
            final String[] objSignature = new String[1];
            objSignature[0] = "[Ljava.lang.String;";
            final Object[] objParams = new Object[1];
            objParams[0] = new String[] { container, operatorName, property, value };
            // MBeanException is not caught here, so a rejected change reaches the caller; missing
            // bean and reflection failures return silently.
            mbsc.invoke(objectName, "setOperatorProperty", objParams, objSignature);
            return;
        } catch (InstanceNotFoundException e) {
        } catch (ReflectionException e) {
        }
        return;
    }

    // Only input adapters, output adapters and java operators are treated as having tunable
    // properties; an operator with no type has none.
    boolean hasProperties(String fullName) {
        String type = getOperatorType(fullName);
        if (OUTPUT_ADAPTER.equals(type) || INPUT_ADAPTER.equals(type) || JAVA.equals(type)) {
            return true;
        }
        return false;
    }

    // An operator counts as present whenever describe yields a type for it.
    boolean exists(String fullName) {
        if (getOperatorType(fullName) != null) {
            return true;
        }
        return false;
    }

}
