/*
 * Gathers five values that earlier startup tasks stored in the shared StartupContext under proxy
 * keys, plus the raw command-line arguments, into one map keyed by bean identifier strings, and
 * passes that map to ArcRecorder.initRuntimeSupplierBeans. deploy names the step, allocates the
 * scratch array and delegates to deploy_0, which does all the work in one pass. Each value is read
 * only once, at that moment, so the tasks that store those keys must have run before this one.
 */
package io.quarkus.deployment.steps;

import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

import java.util.HashMap;
import java.util.Map;

public class SyntheticBeansProcessor$initRuntime_975230615 implements StartupTask {

    @Override
    public void deploy(StartupContext startupContext) {
        startupContext.setCurrentBuildStepName("SyntheticBeansProcessor.initRuntime");
        // Slot 0 holds the recorder, and slots 1 and 2 both hold the same map.
        Object[] s = new Object[3];
        deploy_0(startupContext, s);
    }

    public void deploy_0(StartupContext startupContext, Object[] s) {
        s[1] = new HashMap();
        ((HashMap) s[1]).put(
            "io_netty_channel_EventLoopGroup_6dfeb892fe74673f0da1d912091f4301b010770d", 
            startupContext.getValue("proxykey51"));
        ((HashMap) s[1]).put(
            "io_vertx_core_Vertx_97d170e1550eee4afc0af065b78cda302a97674c", 
            startupContext.getValue("proxykey49"));
        ((HashMap) s[1]).put(
            "io_smallrye_context_SmallRyeManagedExecutor_97d170e1550eee4afc0af065b78cda302a97674c", 
            startupContext.getValue("proxykey47"));
        ((HashMap) s[1]).put(
            "io_quarkus_vertx_http_runtime_security_BasicAuthenticationMechanism_97d170e1550eee4afc0af065b78cda302a97674c", 
            startupContext.getValue("proxykey23"));
        ((HashMap) s[1]).put(
            "java_lang_Object_378331e485730beeab5690cc37406fbaf5d47707", 
            startupContext.getValue("io.quarkus.runtime.StartupContext.raw-command-line-args"));
        ((HashMap) s[1]).put(
            "io_netty_channel_EventLoopGroup_680c87c5b8808c6f92499240dd1a2c28387f21e0", 
            startupContext.getValue("proxykey50"));
        s[2] = ((HashMap) s[1]);
        s[0] = new ArcRecorder();
        ((ArcRecorder) s[0]).initRuntimeSupplierBeans((Map) s[2]);
    }
}
