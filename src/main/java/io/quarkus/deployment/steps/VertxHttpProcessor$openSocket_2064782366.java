/*
 * Starts the HTTP server through VertxHttpRecorder.startServer, passing the supplier stored under
 * proxykey49, the shutdown context, the build-time and runtime HTTP configuration, the supplier
 * under proxykey35 and an empty list. Any Throwable from the call is passed on unchanged through
 * rethrow, so checked exceptions leave deploy without being declared or wrapped.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.vertx.http.runtime.HttpBuildTimeConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class VertxHttpProcessor$openSocket_2064782366 implements StartupTask {

    @Override
    public void deploy(StartupContext startupContext) {
        startupContext.setCurrentBuildStepName("VertxHttpProcessor.openSocket");
        Object[] s = new Object[5];
        deploy_0(startupContext, s);
    }

    public void deploy_0(StartupContext startupContext, Object[] s) {
        try {
            s[1] = Config.HttpBuildTimeConfig;
            s[2] = Config.HttpConfiguration;
            // The list is new and empty, so startServer receives no entries in it.
            s[3] = new ArrayList();
            s[4] = ((ArrayList) s[3]);
            s[0] = new VertxHttpRecorder();
            ((VertxHttpRecorder) s[0]).startServer(
                (Supplier) startupContext.getValue("proxykey49"), 
                (ShutdownContext) startupContext.getValue("io.quarkus.runtime.ShutdownContext"), 
                (HttpBuildTimeConfig) s[1], 
                (HttpConfiguration) s[2], 
                LaunchMode.NORMAL, 
                false, 
                true, 
                (Supplier) startupContext.getValue("proxykey35"), 
                (List) s[4], 
                false);
        } catch (Throwable throwable) {
            // rethrow always throws, so the outer throw never runs; it only tells the compiler
            // that the catch block cannot complete normally.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }
}
