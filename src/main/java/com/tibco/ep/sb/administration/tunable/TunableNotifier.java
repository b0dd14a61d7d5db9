package com.tibco.ep.sb.administration.tunable;

import com.kabira.platform.ManagedObject;
import com.kabira.platform.component.Notifier;
import com.tibco.ep.dtm.tunable.EngineAPI;

/**
 * Creates the engine and operator category objects used by the tuner, and
 * removes the engine object on termination.
 */
public class TunableNotifier extends Notifier {

    TunableNotifier() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.kabira.platform.component.Notifier#preConfigurationInitialize()
     */
    @Override
    public void preConfigurationInitialize() {
        // Both objects must exist before configuration so the tuner can find the engine and the
        // operator category.
        Engine.getOrCreate(EngineAPI.getEngineName(System.getProperty("com.kabira.platform.engine.name")));
        Operator.getOrCreate();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.kabira.platform.component.Notifier#postConfigurationTerminate()
     */
    @Override
    public void postConfigurationTerminate() {

        // Only the Engine object is removed; the operator category object remains.
        Engine engine = Engine.get(EngineAPI.getEngineName(System.getProperty("com.kabira.platform.engine.name")));
        if (engine != null) {
            ManagedObject.delete(engine);
        }
    }

}
