package io.quarkus.deployment.steps;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.smallrye.health.runtime.SmallRyeHealthGroupHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeHealthHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeLivenessHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeReadinessHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeStartupHandler;
import io.quarkus.smallrye.health.runtime.SmallRyeWellnessHandler;
import io.quarkus.vertx.http.runtime.BasicRoute;
import io.quarkus.vertx.http.runtime.HandlerType;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;
import io.vertx.core.Handler;

import java.util.function.Function;
import java.util.function.Supplier;

public class VertxHttpProcessor$initializeRouter_2005395277 implements StartupTask {

    @Override
    public void deploy(StartupContext startupContext) {
        startupContext.setCurrentBuildStepName("VertxHttpProcessor.initializeRouter");
        // The 31 slots are the recorder, two for the openapi route, four for each of the six
        // health routes (24), and two for each of the two catch routes (4).
        Object[] s = new Object[31];
        deploy_0(startupContext, s);
    }

    public void deploy_0(StartupContext startupContext, Object[] s) {
        s[0] = new VertxHttpRecorder();
        // Both keys come from the same supplier but through two separate initializeRouter calls,
        // one per key.
        startupContext.putValue("proxykey76", 
            ((VertxHttpRecorder) s[0]).initializeRouter(
                (Supplier) startupContext.getValue("proxykey49")));
        startupContext.putValue("proxykey77", 
            ((VertxHttpRecorder) s[0]).initializeRouter(
                (Supplier) startupContext.getValue("proxykey49")));
        // Each BasicRoute is cast to Function before it reaches addRoute. Only the path is set on
        // each route, plus the order on the last two.
        s[1] = new BasicRoute();
        ((BasicRoute) s[1]).setPath("/openapi");
        s[2] = ((BasicRoute) s[1]);
        ((VertxHttpRecorder) s[0]).addRoute(
            (RuntimeValue) startupContext.getValue("proxykey77"), 
            (Function) s[2], 
            (Handler) startupContext.getValue("proxykey29"), 
            HandlerType.BLOCKING);
        s[3] = new BasicRoute();
        ((BasicRoute) s[3]).setPath("/health");
        s[4] = ((BasicRoute) s[3]);
        // Each health path gets a fresh handler object, and no handler is shared between routes.
        s[5] = new SmallRyeHealthHandler();
        s[6] = ((SmallRyeHealthHandler) s[5]);
        ((VertxHttpRecorder) s[0]).addRoute(
            (RuntimeValue) startupContext.getValue("proxykey77"), 
            (Function) s[4], 
            (Handler) s[6], 
            HandlerType.BLOCKING);
        s[7] = new BasicRoute();
        ((BasicRoute) s[7]).setPath("/health/live");
        s[8] = ((BasicRoute) s[7]);
        s[9] = new SmallRyeLivenessHandler();
        s[10] = ((SmallRyeLivenessHandler) s[9]);
        ((VertxHttpRecorder) s[0]).addRoute(
            (RuntimeValue) startupContext.getValue("proxykey77"), 
            (Function) s[8], 
            (Handler) s[10], 
            HandlerType.BLOCKING);
        s[11] = new BasicRoute();
        ((BasicRoute) s[11]).setPath("/health/ready");
        s[12] = ((BasicRoute) s[11]);
        s[13] = new SmallRyeReadinessHandler();
        s[14] = ((SmallRyeReadinessHandler) s[13]);
        ((VertxHttpRecorder) s[0]).addRoute(
            (RuntimeValue) startupContext.getValue("proxykey77"), 
            (Function) s[12], 
            (Handler) s[14], 
            HandlerType.BLOCKING);
        s[15] = new BasicRoute();
        ((BasicRoute) s[15]).setPath("/health/group");
        s[16] = ((BasicRoute) s[15]);
        s[17] = new SmallRyeHealthGroupHandler();
        s[18] = ((SmallRyeHealthGroupHandler) s[17]);
        ((VertxHttpRecorder) s[0]).addRoute(
            (RuntimeValue) startupContext.getValue("proxykey77"), 
            (Function) s[16], 
            (Handler) s[18], 
            HandlerType.BLOCKING);
        s[19] = new BasicRoute();
        ((BasicRoute) s[19]).setPath("/health/well");
        s[20] = ((BasicRoute) s[19]);
        s[21] = new SmallRyeWellnessHandler();
        s[22] = ((SmallRyeWellnessHandler) s[21]);
        ((VertxHttpRecorder) s[0]).addRoute(
            (RuntimeValue) startupContext.getValue("proxykey77"), 
            (Function) s[20], 
            (Handler) s[22], 
            HandlerType.BLOCKING);
        s[23] = new BasicRoute();
        ((BasicRoute) s[23]).setPath("/health/started");
        s[24] = ((BasicRoute) s[23]);
        s[25] = new SmallRyeStartupHandler();
        s[26] = ((SmallRyeStartupHandler) s[25]);
        ((VertxHttpRecorder) s[0]).addRoute(
            (RuntimeValue) startupContext.getValue("proxykey77"), 
            (Function) s[24], 
            (Handler) s[26], 
            HandlerType.BLOCKING);
        s[27] = new BasicRoute();
        ((BasicRoute) s[27]).setPath("/");
        ((BasicRoute) s[27]).setOrder(10001);
        s[28] = ((BasicRoute) s[27]);
        ((VertxHttpRecorder) s[0]).addRoute(
            (RuntimeValue) startupContext.getValue("proxykey76"), 
            (Function) s[28], 
            (Handler) startupContext.getValue("proxykey74"), 
            HandlerType.NORMAL);
        s[29] = new BasicRoute();
        ((BasicRoute) s[29]).setPath("/*");
        ((BasicRoute) s[29]).setOrder(10001);
        s[30] = ((BasicRoute) s[29]);
        ((VertxHttpRecorder) s[0]).addRoute(
            (RuntimeValue) startupContext.getValue("proxykey76"), 
            (Function) s[30], 
            (Handler) startupContext.getValue("proxykey74"), 
            HandlerType.NORMAL);
    }
}
