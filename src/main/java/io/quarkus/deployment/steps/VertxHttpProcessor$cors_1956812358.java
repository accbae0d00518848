/*
 * Builds the CORS handler from the HTTP configuration and stores it under proxykey25.
 * finalizeRouter later reads that key, wraps the handler in a SimpleFilter with priority 300 and
 * hands it to the router, so this task must run first.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.quarkus.vertx.http.runtime.cors.CORSRecorder;

public class VertxHttpProcessor$cors_1956812358 implements StartupTask {

    @Override
    public void deploy(StartupContext startupContext) {
        startupContext.setCurrentBuildStepName("VertxHttpProcessor.cors");
        Object[] s = new Object[2];
        deploy_0(startupContext, s);
    }

    public void deploy_0(StartupContext startupContext, Object[] s) {
        s[1] = Config.HttpConfiguration;
        s[0] = new CORSRecorder();
        startupContext.putValue("proxykey25", 
            ((CORSRecorder) s[0]).corsHandler((HttpConfiguration) s[1]));
    }
}
