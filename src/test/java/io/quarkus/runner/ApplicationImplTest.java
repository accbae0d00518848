package io.quarkus.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.quarkus.runtime.generated.Config;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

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
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("quarkus.http.port", String.valueOf(port));
        System.setProperty("quarkus.http.cors", "true");
        System.setProperty("quarkus.http.cors.origins", "http://a.example");
        application = new ApplicationImpl();
        application.start(ARGS);
    }

    @AfterAll
    static void stop() {
        application.stop();
    }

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
        assertEquals(port, Config.HttpConfiguration_2.port);
        assertEquals("0.0.0.0", Config.HttpConfiguration_2.host);
        assertEquals(List.of("http://a.example"), Config.HttpConfiguration_2.cors.origins.get());
        assertFalse(Config.HttpConfiguration_2.cors.methods.isPresent());
        assertEquals(Duration.ofMinutes(30), Config.HttpConfiguration_2.idleTimeout);
        assertEquals(Path.of(System.getProperty("java.io.tmpdir"), "uploads").toString(), Config.HttpConfiguration_2.body.uploadsDirectory);
        assertEquals(List.of("TLSv1.3", "TLSv1.2"), Config.HttpConfiguration_2.ssl.protocols);
        assertEquals(io.vertx.core.http.ClientAuth.NONE, Config.HttpBuildTimeConfig.tlsClientAuth);
        assertEquals(20, Config.VertxConfiguration.workerPoolSize);
        assertFalse(Config.VertxConfiguration.eventbus.keyCertificatePem.enabled);
    }

    @Test
    void servesStaticPageOnConfiguredPort() throws Exception {
        HttpResponse<String> root = send("GET", "/");
        assertEquals(200, root.statusCode());
        assertTrue(root.body().contains("<h1>http-api</h1>"));
        assertEquals(root.body(), send("GET", "/index.html").body());
    }

    @Test
    void corsAllowsConfiguredOriginOnly() throws Exception {
        HttpResponse<String> allowed = send("OPTIONS", "/", "Origin", "http://a.example", "Access-Control-Request-Method", "GET");
        assertEquals("http://a.example", allowed.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        HttpResponse<String> refused = send("OPTIONS", "/", "Origin", "http://b.example", "Access-Control-Request-Method", "GET");
        assertFalse(refused.headers().firstValue("Access-Control-Allow-Origin").isPresent());
    }
}
