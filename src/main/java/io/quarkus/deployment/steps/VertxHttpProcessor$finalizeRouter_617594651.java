/*
 * Completes the main router once the routers, the CORS handler and the executor exist. It creates
 * a graceful shutdown handler and mounts the framework router (proxykey77) into the main router
 * (proxykey76) under the prefix "/q/". It then wraps the CORS handler from proxykey25 as the only
 * filter and calls finalizeRouter with these, with values from proxykey43, 49, 65 and 68, and with
 * three config objects. It relies on initializeRouter, cors and ThreadPoolSetup.createExecutor
 * having already stored their keys.
 */
package io.quarkus.deployment.steps;

import io.quarkus.arc.runtime.BeanContainer;
import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.LiveReloadConfig;
import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.runtime.shutdown.ShutdownConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;
import io.quarkus.vertx.http.runtime.filters.Filters;
import io.quarkus.vertx.http.runtime.filters.GracefulShutdownFilter;
import io.vertx.core.Handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class VertxHttpProcessor$finalizeRouter_617594651 implements StartupTask {

    @Override
    public void deploy(StartupContext startupContext) {
        startupContext.setCurrentBuildStepName("VertxHttpProcessor.finalizeRouter");
        // The nine slots hold the recorder, the filter (twice), the list (twice) and four config
        // or empty values.
        Object[] s = new Object[9];
        deploy_0(startupContext, s);
    }

    public void deploy_0(StartupContext startupContext, Object[] s) {
        s[0] = new VertxHttpRecorder();
        // The handler is stored in the context and read back under proxykey79 at the last call,
        // cast to GracefulShutdownFilter, so this put must come before that call.
        startupContext.putValue("proxykey79", 
            ((VertxHttpRecorder) s[0]).createGracefulShutdownHandler());
        ((VertxHttpRecorder) s[0]).mountFrameworkRouter(
            (RuntimeValue) startupContext.getValue("proxykey76"), 
            (RuntimeValue) startupContext.getValue("proxykey77"), 
            "/q/");
        // The capacity is 1 because the list holds exactly one filter, the CORS filter.
        s[3] = new ArrayList(1);
        s[1] = new Filters.SimpleFilter();
        ((Filters.SimpleFilter) s[1]).setHandler(
            (Handler) startupContext.getValue("proxykey25"));
        ((Filters.SimpleFilter) s[1]).setPriority(300);
        s[2] = ((Filters.SimpleFilter) s[1]);
        ((Collection) s[3]).add(s[2]);
        s[4] = ((ArrayList) s[3]);
        s[5] = Config.LiveReloadConfig;
        s[6] = Optional.empty();
        s[7] = Config.HttpConfiguration;
        s[8] = Config.ShutdownConfig;
        ((VertxHttpRecorder) s[0]).finalizeRouter(
            (BeanContainer) startupContext.getValue("proxykey65"), 
            (Consumer) startupContext.getValue("proxykey68"), 
            (List) s[4], 
            (Supplier) startupContext.getValue("proxykey49"), 
            (LiveReloadConfig) s[5], 
            (Optional) s[6], 
            (RuntimeValue) startupContext.getValue("proxykey76"), 
            "/",
            LaunchMode.NORMAL, 
            false, 
            null, 
            (HttpConfiguration) s[7], 
            (GracefulShutdownFilter) startupContext.getValue("proxykey79"), 
            (ShutdownConfig) s[8], 
            (Executor) startupContext.getValue("proxykey43"));
    }
}
