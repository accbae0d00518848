/*
 * Builds the runtime executor from three inputs: the thread pool configuration, the thread factory
 * under proxykey40 and the context handler under proxykey33. It stores the executor under
 * proxykey43, where finalizeRouter reads it back as an Executor. Because two context values feed
 * in and one comes out, this task sits between createVertxThreadFactory and finalizeRouter in the
 * startup order.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.ExecutorRecorder;
import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.ThreadPoolConfig;
import io.quarkus.runtime.generated.Config;

import java.util.concurrent.ThreadFactory;

import org.jboss.threads.ContextHandler;

public class ThreadPoolSetup$createExecutor_1937095500 implements StartupTask {

    @Override
    public void deploy(StartupContext startupContext) {
        startupContext.setCurrentBuildStepName("ThreadPoolSetup.createExecutor");
        Object[] s = new Object[2];
        deploy_0(startupContext, s);
    }

    public void deploy_0(StartupContext startupContext, Object[] s) {
        // Config.ThreadPoolConfig is a static field, read as it stands when this task runs.
        s[1] = Config.ThreadPoolConfig;
        s[0] = new ExecutorRecorder();
        // Needs the thread factory that createVertxThreadFactory stores under "proxykey40", so
        // that step must run first.
        startupContext.putValue("proxykey43", 
            ((ExecutorRecorder) s[0]).setupRunTime(
                (ShutdownContext) startupContext.getValue("io.quarkus.runtime.ShutdownContext"), 
                (ThreadPoolConfig) s[1], 
                LaunchMode.NORMAL, 
                (ThreadFactory) startupContext.getValue("proxykey40"), 
                (ContextHandler) startupContext.getValue("proxykey33")));
    }
}
