package com.tibco.ep.sb.administration.tunable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.EngineManagement;

/**
 * The component's jobs, started through {@link TunableNotifier} against the engine's management
 * bean holding stubs/application.txt.
 */
public class OperatorTest {
    /**
     * The engine's name.
     */
    private static final String ENGINE = "engine1";

    /**
     * The component's notifier, as the host creates it.
     */
    private final TunableNotifier notifier = new TunableNotifier();

    /**
     * The operator category.
     */
    private Operator operator;

    /**
     * Registers a fresh engine bean and starts the component as the host does.
     *
     * @throws Exception if the bean can't be registered
     */
    @Before
    public void start() throws Exception {
        EngineManagement.register(Paths.get("stubs/application.txt"));
        System.setProperty("com.kabira.platform.engine.name", ENGINE);
        notifier.preConfigurationInitialize();
        operator = Operator.getOrCreate();
    }

    /**
     * Stops the component.
     */
    @After
    public void stop() {
        notifier.postConfigurationTerminate();
    }

    /**
     * Start creates one engine object and the operator category.
     */
    @Test
    public void startCreatesEngineAndCategory() {
        assertNotNull(Engine.get(ENGINE));
        assertSame(Engine.get(ENGINE), Engine.getOrCreate(ENGINE));
        assertSame(operator, Operator.getOrCreate());
        assertTrue(operator.getPerEngine());
    }

    /**
     * Only adapters' and java operators' properties are listed, by full name.
     */
    @Test
    public void namesListAdaptersAndJavaOperators() {
        assertEquals(Arrays.asList("default.Reader.rate", "default.Reader.path", "default.Counter.limit",
                "default.Counter.label", "other.Writer.rate"), Arrays.asList(operator.getTunableNames(ENGINE)));
    }

    /**
     * A value reads by full name and by suffix; other names and engines read null.
     */
    @Test
    public void valueReadsByFullNameOrSuffix() {
        assertEquals("100", operator.getTunable("default.Counter.limit", ENGINE));
        assertEquals("count", operator.getTunable("Counter.label", ENGINE));
        assertNull(operator.getTunable("default.Filter.predicate", ENGINE));
        assertNull(operator.getTunable("predicate", ENGINE));
        assertNull(operator.getTunable("default.Counter.size", ENGINE));
        assertNull(operator.getTunable("limit", "engine2"));
    }

    /**
     * A set changes every match; a rejected value returns the engine's reason and changes nothing.
     */
    @Test
    public void setChangesEveryMatchOrReturnsRejection() {
        assertNull(operator.setTunable("rate", ENGINE, "20"));
        assertEquals("20", operator.getTunable("default.Reader.rate", ENGINE));
        assertEquals("20", operator.getTunable("other.Writer.rate", ENGINE));

        assertEquals("property limit of default.Counter takes a whole number, not lots",
                operator.setTunable("Counter.limit", ENGINE, "lots"));
        assertEquals("100", operator.getTunable("limit", ENGINE));
    }

    /**
     * The initial value stays the one first listed, after a set.
     */
    @Test
    public void initialValueStaysFirstSeen() {
        operator.getTunableNames(ENGINE);
        operator.setTunable("default.Reader.rate", ENGINE, "30");
        operator.getTunableNames(ENGINE);
        assertEquals("10", operator.getTunableInitialValue("default.Reader.rate", ENGINE));
        assertNull(operator.getTunableInitialValue("rate", "engine2"));
    }

    /**
     * Stop removes the engine, so the category lists and reads nothing.
     */
    @Test
    public void stopRemovesEngine() {
        notifier.postConfigurationTerminate();
        assertNull(Engine.get(ENGINE));
        assertEquals(0, operator.getTunableNames(ENGINE).length);
        assertNull(operator.getTunable("limit", ENGINE));
        assertNull(operator.setTunable("limit", ENGINE, "1"));
    }

    /**
     * A name matches the whole full name or one of its dot-separated suffixes.
     */
    @Test
    public void matchTakesDottedSuffixes() {
        assertTrue(operator.match("c.op.rate", "rate"));
        assertTrue(operator.match("c.op.rate", "op.rate"));
        assertTrue(operator.match("c.op.rate", "c.op.rate"));
        assertTrue(operator.match("c.op.rate", null));
        assertFalse(operator.match("c.op.rate", "p.rate"));
        assertFalse(operator.match("c.op.rate", "c.op"));
        assertFalse(operator.match("c.op.rate", "x.c.op.rate"));
    }

    /**
     * Only input adapters, output adapters and java operators have properties, and an operator the
     * engine doesn't describe has none; an operator that exists is one the engine describes.
     */
    @Test
    public void hasPropertiesByType() {
        Engine engine = Engine.get(ENGINE);
        assertTrue(engine.hasProperties("default.Reader"));
        assertTrue(engine.hasProperties("other.Writer"));
        assertTrue(engine.hasProperties("default.Counter"));
        assertFalse(engine.hasProperties("default.Filter"));
        assertFalse(engine.hasProperties("default"));
        assertTrue(engine.exists("default.Filter"));
        assertFalse(engine.exists("default"));
    }
}
