/*
 * Builds a two-entry map from bean identifier strings to the values that earlier startup tasks
 * stored under proxykey58 and proxykey27, then passes it to ArcRecorder.initStaticSupplierBeans.
 * The values are read from the shared StartupContext when deploy_0 runs, so the tasks that put
 * those keys must come first.
 */
package io.quarkus.deployment.steps;

import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

import java.util.HashMap;
import java.util.Map;

public class SyntheticBeansProcessor$initStatic1190120725 implements StartupTask {

    @Override
    public void deploy(StartupContext startupContext) {
        startupContext.setCurrentBuildStepName("SyntheticBeansProcessor.initStatic");
        Object[] s = new Object[3];
        deploy_0(startupContext, s);
    }

    public void deploy_0(StartupContext startupContext, Object[] s) {
        s[1] = new HashMap();
        ((HashMap) s[1]).put(
            "io_quarkus_jackson_runtime_JacksonConfigSupport_97d170e1550eee4afc0af065b78cda302a97674c", 
            startupContext.getValue("proxykey58"));
        ((HashMap) s[1]).put(
            "io_quarkus_hibernate_validator_runtime_jaxrs_ResteasyConfigSupport_97d170e1550eee4afc0af065b78cda302a97674c", 
            startupContext.getValue("proxykey27"));
        // This is the same map as slot 1, not a copy.
        s[2] = ((HashMap) s[1]);
        s[0] = new ArcRecorder();
        ((ArcRecorder) s[0]).initStaticSupplierBeans((Map) s[2]);
    }
}
