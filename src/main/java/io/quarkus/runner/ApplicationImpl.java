/*
 * Boots the application in two phases that share STARTUP_CONTEXT. Class initialization reads
 * configuration and runs the static steps, which end by building the bean container. doStart then
 * runs the runtime steps, from logging set-up to opening the HTTP socket, and doStop closes the
 * context. Steps hand results to later steps as context values under string keys, so a step that
 * reads a key must come after the step that writes it. Lambda steps are wrapped by step to record
 * their name, and run stops at the first failure.
 */
package io.quarkus.runner;

import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.arc.runtime.BeanContainer;
import io.quarkus.arc.runtime.context.ArcContextProvider;
import io.quarkus.bootstrap.runner.Timing;
import io.quarkus.deployment.steps.SyntheticBeansProcessor$initRuntime_975230615;
import io.quarkus.deployment.steps.SyntheticBeansProcessor$initStatic1190120725;
import io.quarkus.deployment.steps.ThreadPoolSetup$createExecutor_1937095500;
import io.quarkus.deployment.steps.VertxCoreProcessor$createVertxThreadFactory1036986175;
import io.quarkus.deployment.steps.VertxHttpProcessor$cors_1956812358;
import io.quarkus.deployment.steps.VertxHttpProcessor$finalizeRouter_617594651;
import io.quarkus.deployment.steps.VertxHttpProcessor$initializeRouter_2005395277;
import io.quarkus.deployment.steps.VertxHttpProcessor$openSocket_2064782366;
import io.quarkus.dev.appstate.ApplicationStateNotification;
import io.quarkus.hibernate.validator.runtime.HibernateValidatorRecorder;
import io.quarkus.jackson.runtime.JacksonRecorder;
import io.quarkus.resteasy.common.runtime.ResteasyContextProvider;
import io.quarkus.resteasy.runtime.standalone.ResteasyStandaloneRecorder;
import io.quarkus.runtime.Application;
import io.quarkus.runtime.BlockingOperationRecorder;
import io.quarkus.runtime.IOThreadDetector;
import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.runtime.logging.LoggingSetupRecorder;
import io.quarkus.runtime.shutdown.ShutdownListener;
import io.quarkus.runtime.shutdown.ShutdownRecorder;
import io.quarkus.smallrye.context.runtime.SmallRyeContextPropagationRecorder;
import io.quarkus.smallrye.health.runtime.ShutdownReadinessListener;
import io.quarkus.smallrye.openapi.runtime.OpenApiRecorder;
import io.quarkus.vertx.core.runtime.VertxCoreRecorder;
import io.quarkus.vertx.http.runtime.StaticResourcesRecorder;
import io.quarkus.vertx.http.runtime.security.HttpSecurityRecorder;
import io.smallrye.mutiny.context.MutinyContextManagerExtension;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

import org.jboss.resteasy.core.ResteasyDeploymentImpl;

/**
 * Runs the startup steps in the order the build gives them: the static ones when this class is
 * loaded, the runtime ones when the application starts. All of them share one startup context.
 */
public class ApplicationImpl extends Application {

    /**
     * Static, so the static-phase values (such as the bean container under proxykey65) are still
     * there when doStart's steps read them.
     */
    static final StartupContext STARTUP_CONTEXT;

    static {
        // Timing starts before anything else so the reported startup time covers config reading
        // and every step.
        Timing.staticInitStarted(false);
        // The JDK reads java.util.logging.manager only when LogManager is first initialized, so it
        // has to be set before any code here can touch java.util.logging.
        System.setProperty("java.util.logging.manager", "org.jboss.logmanager.LogManager");
        // Must precede the steps, which read Config's static fields, e.g.
        // Config.JacksonBuildTimeConfig in the Jackson step.
        Config.readConfig();
        STARTUP_CONTEXT = new StartupContext();
        // proxykey18, the I/O thread detector, is written by the first step and read by the
        // second, so those two must stay in this order.
        run(step("VertxCoreProcessor.ioThreadDetector",
                c -> c.putValue("proxykey18", new VertxCoreRecorder().detector())),
            step("BlockingOperationControlBuildStep.blockingOP",
                c -> new BlockingOperationRecorder().control(List.of((IOThreadDetector) c.getValue("proxykey18")))),
            step("HibernateValidatorProcessor.registerAdditionalBeans",
                c -> c.putValue("proxykey27", new HibernateValidatorRecorder().resteasyConfigSupportSupplier(true))),
            step("SmallRyeContextPropagationProcessor.buildStatic",
                c -> new SmallRyeContextPropagationRecorder().configureStaticInit(
                    List.of(new ArcContextProvider(), new ResteasyContextProvider()),
                    List.of(new MutinyContextManagerExtension()))),
            step("StaticResourcesProcessor.staticInit",
                c -> new StaticResourcesRecorder().staticInit(Set.of("/", "/index.html"))),
            step("JacksonProcessor.pushConfigurationBean",
                c -> c.putValue("proxykey58", new JacksonRecorder().jacksonConfigSupport(Config.JacksonBuildTimeConfig))),
            new SyntheticBeansProcessor$initStatic1190120725(),
            step("ArcProcessor.generateResources", c -> {
                // The ShutdownContext is handed to the container so it can be tied to the
                // application's shutdown, and the resulting BeanContainer is stored under
                // proxykey65 for ResteasyStandaloneBuildStep.boot in doStart.
                ArcRecorder recorder = new ArcRecorder();
                try {
                    c.putValue("proxykey65", recorder.initBeanContainer(recorder.getContainer(shutdownContext(c)), List.of()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }),
            step("ResteasyStandaloneBuildStep.staticInit",
                c -> new ResteasyStandaloneRecorder().staticInit(new ResteasyDeploymentImpl(), "/")));
    }

    public ApplicationImpl() {
        super(false);
    }

    @Override
    protected void doStart(String[] args) {
        // Set before any runtime step runs; the test reads the same array back through the
        // @CommandLineArguments bean.
        STARTUP_CONTEXT.setCommandLineArguments(args);
        // Logging comes first so later steps log through the configured handlers. proxykey43, the
        // executor, is read only by steps placed after ThreadPoolSetup's executor step, and moving
        // one of them above it would make that step read no executor.
        run(step("LoggingResourceProcessor.setupLoggingRuntimeInit",
                c -> new LoggingSetupRecorder().initializeLogging(Config.LogConfig, Config.LogBuildTimeConfig,
                    Config.ConsoleRuntimeConfig, false, null, List.of(), List.of(), List.of(), null, LaunchMode.NORMAL)),
            step("VertxCoreProcessor.createVertxContextHandlers",
                c -> c.putValue("proxykey33", new VertxCoreRecorder().executionContextHandler())),
            new VertxCoreProcessor$createVertxThreadFactory1036986175(),
            step("HttpSecurityProcessor.initBasicAuth",
                c -> c.putValue("proxykey23", new HttpSecurityRecorder().setupBasicAuth(Config.HttpBuildTimeConfig))),
            step("SmallRyeOpenApiProcessor.handler",
                c -> c.putValue("proxykey29", new OpenApiRecorder().handler(Config.OpenApiRuntimeConfig, Config.HttpConfiguration))),
            new ThreadPoolSetup$createExecutor_1937095500(),
            step("VertxCoreProcessor.eventLoopCount",
                c -> c.putValue("proxykey35", new VertxCoreRecorder().calculateEventLoopThreads(Config.VertxConfiguration))),
            new VertxHttpProcessor$cors_1956812358(),
            step("VertxCoreProcessor.build", c -> {
                // One recorder yields three values: the configured Vert.x under proxykey49, which
                // the RESTEasy step takes as its Supplier, and the main and boss event-loop
                // suppliers under proxykey50 and proxykey51.
                VertxCoreRecorder recorder = new VertxCoreRecorder();
                c.putValue("proxykey49", recorder.configureVertx(Config.VertxConfiguration, LaunchMode.NORMAL,
                    shutdownContext(c), List.of(), (ExecutorService) c.getValue("proxykey43")));
                c.putValue("proxykey50", recorder.mainSupplier());
                c.putValue("proxykey51", recorder.bossSupplier());
            }),
            step("SmallRyeContextPropagationProcessor.build", c -> {
                // configureRuntime and the managed executor both use the shared executor from
                // proxykey43, so context propagation runs on the same pool as request handling.
                SmallRyeContextPropagationRecorder recorder = new SmallRyeContextPropagationRecorder();
                recorder.configureRuntime((ExecutorService) c.getValue("proxykey43"), shutdownContext(c));
                c.putValue("proxykey47", recorder.initializeManagedExecutor((ExecutorService) c.getValue("proxykey43")));
            }),
            new SyntheticBeansProcessor$initRuntime_975230615(),
            step("StaticResourcesProcessor.runtimeInit",
                c -> c.putValue("proxykey68", new StaticResourcesRecorder().start())),
            step("ResteasyStandaloneBuildStep.boot", c -> {
                // The handler combines values from three earlier steps: Vert.x (proxykey49), the
                // bean container built during static init (proxykey65) and the executor
                // (proxykey43). The raw Supplier cast is unchecked.
                ResteasyStandaloneRecorder recorder = new ResteasyStandaloneRecorder();
                c.putValue("proxykey74", recorder.vertxRequestHandler((Supplier) c.getValue("proxykey49"), (BeanContainer) c.getValue("proxykey65"),
                    (ExecutorService) c.getValue("proxykey43"), Config.HttpConfiguration, Config.ResteasyVertxConfig));
                // The handler is stored under proxykey74 before start is called with the shutdown
                // context.
                recorder.start(shutdownContext(c), false);
            }),
            new VertxHttpProcessor$initializeRouter_2005395277(),
            new VertxHttpProcessor$finalizeRouter_617594651(),
            step("ShutdownListenerBuildStep.setupShutdown",
                c -> new ShutdownRecorder().setListeners(List.of(new ShutdownReadinessListener(),
                    (ShutdownListener) c.getValue("proxykey79")), Config.ShutdownConfig)),
            new VertxHttpProcessor$openSocket_2064782366());
        // Reached only when every step, including opening the socket, has succeeded, because run
        // rethrows the first failure.
        Timing.printStartupTime(getName(), "1.0.0", "2.2.5.Final",
            "cdi, hibernate-validator, resteasy, resteasy-jackson, smallrye-context-propagation, smallrye-health, smallrye-openapi, vertx",
            "prod", false, false);
    }

    @Override
    protected void doStop() {
        // Closing the shared context ends the application.
        STARTUP_CONTEXT.close();
    }

    @Override
    public String getName() {
        // Also passed as the name in the startup message printed at the end of doStart.
        return "http-api";
    }

    /**
     * Reads the ShutdownContext kept in the startup context under that class's name. The steps
     * pass it to recorders as their ShutdownContext argument, and the cast yields null if no such
     * entry exists.
     */
    private static ShutdownContext shutdownContext(StartupContext c) {
        return (ShutdownContext) c.getValue("io.quarkus.runtime.ShutdownContext");
    }

    // Names a missing build step the way the generated step classes name themselves
    private static StartupTask step(String name, StartupTask task) {
        // The name is set before deploy, so a failure inside the task is reported under this
        // step's name.
        return c -> {
            c.setCurrentBuildStepName(name);
            task.deploy(c);
        };
    }

    /**
     * Steps run strictly in argument order against STARTUP_CONTEXT. A failing step is reported to
     * ApplicationStateNotification and its throwable rethrown unchanged, so no later step runs.
     */
    private static void run(StartupTask... steps) {
        for (StartupTask step : steps) {
            try {
                step.deploy(STARTUP_CONTEXT);
            } catch (Throwable t) {
                ApplicationStateNotification.notifyStartupFailed(t);
                throw t;
            }
        }
    }
}
