/*
 * Creates the thread factory for normal launch mode with VertxCoreRecorder and stores it in the
 * shared StartupContext under proxykey40. ThreadPoolSetup.createExecutor reads that key when it
 * builds the executor, so this task has to run before that one.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.vertx.core.runtime.VertxCoreRecorder;

public class VertxCoreProcessor$createVertxThreadFactory1036986175 implements StartupTask {

    @Override
    public void deploy(StartupContext startupContext) {
        startupContext.setCurrentBuildStepName("VertxCoreProcessor.createVertxThreadFactory");
        Object[] s = new Object[1];
        deploy_0(startupContext, s);
    }

    public void deploy_0(StartupContext startupContext, Object[] s) {
        s[0] = new VertxCoreRecorder();
        startupContext.putValue("proxykey40", 
            ((VertxCoreRecorder) s[0]).createThreadFactory(LaunchMode.NORMAL));
    }
}
