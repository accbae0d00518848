/*
 * Starts one ApplicationImpl for all tests, on a free port and with CORS allowed for one origin.
 * The tests then check the configuration it read, the HTTP routes it serves and the beans its
 * container resolves. All of them share the running application and Config's static fields, so
 * they depend on start having run first and on the system properties being set before
 * ApplicationImpl's class is initialized.
 */
package io.quarkus.runner;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.channel.EventLoopGroup;
import io.quarkus.arc.Arc;
import io.quarkus.netty.BossEventLoopGroup;
import io.quarkus.netty.MainEventLoopGroup;
import io.quarkus.runtime.annotations.CommandLineArguments;
import io.quarkus.runtime.generated.Config;
import io.quarkus.vertx.core.runtime.VertxCoreRecorder;
import io.vertx.core.Vertx;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import javax.enterprise.util.AnnotationLiteral;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the application once, as the program does, and sends it requests.
 */
class ApplicationImplTest {

    static final String[] ARGS = { "--name", "value" };
    static int port;
    static ApplicationImpl application;

    @BeforeAll
    static void start() throws Exception {
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so the
        // application can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("quarkus.http.port", String.valueOf(port));
        System.setProperty("quarkus.http.cors", "true");
        System.setProperty("quarkus.http.cors.origins", "http://a.example");
        application = new ApplicationImpl();
        // The same ARGS array is expected back from the @CommandLineArguments bean in
        // syntheticBeansResolve.
        application.start(ARGS);
    }

    @AfterAll
    static void stop() {
        application.stop();
    }

    /**
     * Extra arguments are header name and value pairs. HttpRequest.Builder.headers rejects an
     * empty array, so it is called only when pairs were given.
     */
    static HttpResponse<String> send(String method, String path, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
            .method(method, HttpRequest.BodyPublishers.noBody());
        if (headers.length > 0) {
            request.headers(headers);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void configIsReadWithDefaults() {
        // Port, origins and host come from the system properties and the builder default. Every
        // other value here comes from item defaults: no system property sets them.
        assertEquals(port, Config.HttpConfiguration.port);
        assertEquals("0.0.0.0", Config.HttpConfiguration.host);
        assertEquals(List.of("http://a.example"), Config.HttpConfiguration.cors.origins.get());
        assertFalse(Config.HttpConfiguration.cors.methods.isPresent());
        assertEquals(Duration.ofMinutes(30), Config.HttpConfiguration.idleTimeout);
        // Checks a default that refers to another property, resolved against java.io.tmpdir.
        assertEquals(Path.of(System.getProperty("java.io.tmpdir"), "uploads").toString(), Config.HttpConfiguration.body.uploadsDirectory);
        assertEquals(List.of("TLSv1.3", "TLSv1.2"), Config.HttpConfiguration.ssl.protocols);
        assertEquals(io.vertx.core.http.ClientAuth.NONE, Config.HttpBuildTimeConfig.tlsClientAuth);
        assertEquals(20, Config.VertxConfiguration.workerPoolSize);
        assertFalse(Config.VertxConfiguration.eventbus.keyCertificatePem.enabled);
    }

    @Test
    void servesStaticPageOnConfiguredPort() throws Exception {
        // Both paths were passed to StaticResourcesRecorder.staticInit, so they serve the same
        // page.
        HttpResponse<String> root = send("GET", "/");
        assertEquals(200, root.statusCode());
        assertTrue(root.body().contains("<h1>http-api</h1>"));
        assertEquals(root.body(), send("GET", "/index.html").body());
    }

    @Test
    void corsAllowsConfiguredOriginOnly() throws Exception {
        // A preflight from the configured origin has that origin echoed back; one from any other
        // origin gets no Access-Control-Allow-Origin header.
        HttpResponse<String> allowed = send("OPTIONS", "/", "Origin", "http://a.example", "Access-Control-Request-Method", "GET");
        assertEquals("http://a.example", allowed.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        HttpResponse<String> refused = send("OPTIONS", "/", "Origin", "http://b.example", "Access-Control-Request-Method", "GET");
        assertFalse(refused.headers().firstValue("Access-Control-Allow-Origin").isPresent());
    }

    @Test
    void healthRoutesAnswerUp() throws Exception {
        // The empty path is the combined health route. No checks are registered in any group, so
        // each answers UP with an empty list; whitespace is removed before comparing so formatting
        // doesn't matter.
        for (String path : List.of("", "/live", "/ready", "/group", "/well", "/started")) {
            HttpResponse<String> response = send("GET", "/q/health" + path);
            assertEquals(200, response.statusCode(), path);
            assertTrue(response.body().replaceAll("\\s", "").equals("{\"status\":\"UP\",\"checks\":[]}"), response.body());
        }
    }

    @Test
    void openApiAnswersYamlAndJson() throws Exception {
        // YAML by default; JSON when requested either by the format query parameter or by the
        // Accept header.
        assertTrue(send("GET", "/q/openapi").body().contains("openapi: 3.0.3"));
        assertTrue(send("GET", "/q/openapi?format=json").body().contains("\"openapi\" : \"3.0.3\""));
        assertTrue(send("GET", "/q/openapi", "Accept", "application/json").body().contains("\"openapi\" : \"3.0.3\""));
    }

    @Test
    void unknownPathIsNotFoundFromRest() throws Exception {
        // A path no route matches falls through to RESTEasy, whose 404 body carries its message
        // code.
        HttpResponse<String> response = send("GET", "/no/such/path");
        assertEquals(404, response.statusCode());
        assertTrue(response.body().contains("RESTEASY003210"));
    }

    @Test
    void syntheticBeansResolve() {
        // The Vertx bean is the very instance VertxCoreRecorder holds, which confirms the
        // synthetic supplier hands out the recorder's Vert.x rather than a new one.
        assertSame(VertxCoreRecorder.getVertx().get(), Arc.container().instance(Vertx.class).get());
        EventLoopGroup boss = Arc.container().instance(EventLoopGroup.class, BossEventLoopGroup.Literal.INSTANCE).get();
        EventLoopGroup main = Arc.container().instance(EventLoopGroup.class, MainEventLoopGroup.Literal.INSTANCE).get();
        // The same type with different qualifiers must resolve to different beans.
        assertNotSame(boss, main);
        assertArrayEquals(ARGS, Arc.container().instance(String[].class, new AnnotationLiteral<CommandLineArguments>() {
        }).get());
    }
}
