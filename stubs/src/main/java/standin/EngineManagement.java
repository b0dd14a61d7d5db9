// Stand-in for the engine's management bean; the engine is not to be had here.
package standin;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * The engine's management bean, holding one application read from a text file: one operator a
 * line, {@code CONTAINER.OPERATOR TYPE [PROPERTY=VALUE ...]}; lines starting with # are comments.
 */
public class EngineManagement implements DynamicMBean {
    /**
     * Operators by full name, per container.
     */
    private final Map<String, Map<String, Operator>> containers = new LinkedHashMap<>();

    /**
     * An operator of the application.
     */
    private static final class Operator {
        /**
         * The operator's type.
         */
        final String type;

        /**
         * Property values by name.
         */
        final Map<String, String> properties = new LinkedHashMap<>();

        Operator(String type) {
            this.type = type;
        }
    }

    /**
     * @param application the application file
     * @throws IOException if the file can't be read
     */
    public EngineManagement(Path application) throws IOException {
        for (String line : Files.readAllLines(application, StandardCharsets.UTF_8)) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            Operator operator = new Operator(words[1]);
            for (int i = 2; i < words.length; i++) {
                String[] property = words[i].split("=", 2);
                operator.properties.put(property[0], property[1]);
            }
            containers.computeIfAbsent(containerOf(words[0]), c -> new LinkedHashMap<>()).put(words[0], operator);
        }
    }

    /**
     * Registers a new bean for the application on the platform MBean server, in place of any
     * registered before, under the name the component reads.
     *
     * @param application the application file
     * @throws IOException if the file can't be read
     * @throws JMException if the bean can't be registered
     */
    public static void register(Path application) throws IOException, JMException {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName(
                System.getProperty("streambase.jmx.server.name", "StreamBase:type=Server,name=Management"));
        if (server.isRegistered(name)) {
            server.unregisterMBean(name);
        }
        server.registerMBean(new EngineManagement(application), name);
    }

    @Override
    public synchronized Object invoke(String actionName, Object[] params, String[] signature)
            throws MBeanException, ReflectionException {
        if (actionName.equals("describe")) {
            String name = (String) params[0];
            return "<operator name=\"" + name + "\" type=\"" + operator(containerOf(name), name).type
                    + "\">\n</operator>";
        }
        String[] args = (String[]) params[0];
        switch (actionName) {
        case "listEntities":
            if (args[1].equals("CONTAINER")) {
                return containers.keySet().toArray(new String[0]);
            }
            Map<String, Operator> operators = containers.get(args[0]);
            return operators == null ? new String[0] : operators.keySet().toArray(new String[0]);
        case "getOperatorProperties":
            List<String> properties = new ArrayList<>();
            for (Map.Entry<String, String> p : operator(args[0], args[1]).properties.entrySet()) {
                properties.add(p.getKey() + " : " + p.getValue());
            }
            return properties.toArray(new String[0]);
        case "getOperatorProperty":
            return operator(args[0], args[1]).properties.get(args[2]);
        case "setOperatorProperty":
            Map<String, String> values = operator(args[0], args[1]).properties;
            String old = values.get(args[2]);
            if (old != null && old.matches("-?\\d+") && !args[3].matches("-?\\d+")) {
                throw new MBeanException(new IllegalArgumentException(
                        "property " + args[2] + " of " + args[1] + " takes a whole number, not " + args[3]),
                        "rejected");
            }
            values.put(args[2], args[3]);
            return null;
        default:
            throw new ReflectionException(new NoSuchMethodException(actionName));
        }
    }

    /**
     * @param name an operator's full name
     * @return the container part of the name
     */
    private static String containerOf(String name) {
        int dot = name.indexOf('.');
        return dot < 0 ? "" : name.substring(0, dot);
    }

    /**
     * @param container the container
     * @param name      the operator's full name
     * @return the operator
     * @throws MBeanException if there is none
     */
    private Operator operator(String container, String name) throws MBeanException {
        Map<String, Operator> operators = containers.get(container);
        Operator operator = operators == null ? null : operators.get(name);
        if (operator == null) {
            throw new MBeanException(new IllegalArgumentException("no operator " + name), "unknown operator");
        }
        return operator;
    }

    @Override
    public MBeanInfo getMBeanInfo() {
        return new MBeanInfo(getClass().getName(), "engine management", null, null, null, null);
    }

    @Override
    public Object getAttribute(String attribute) throws AttributeNotFoundException {
        throw new AttributeNotFoundException(attribute);
    }

    @Override
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
        throw new AttributeNotFoundException(attribute.getName());
    }

    @Override
    public AttributeList getAttributes(String[] attributes) {
        return new AttributeList();
    }

    @Override
    public AttributeList setAttributes(AttributeList attributes) {
        return new AttributeList();
    }
}
