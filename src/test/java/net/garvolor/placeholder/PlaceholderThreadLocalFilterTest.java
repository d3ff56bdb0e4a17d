package net.garvolor.placeholder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import com.alibaba.ttl.threadpool.TtlExecutors;

@SpringBootTest(classes = PlaceholderThreadLocalFilterTest.App.class, webEnvironment = WebEnvironment.RANDOM_PORT,
        properties = "test.loginUrl=${y9loadbalancer.baseUrl}/login")
class PlaceholderThreadLocalFilterTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @RestController
    static class App {
        /**
         * TtlExecutors wraps the single-thread pool so each task gets the transmittable
         * thread-local values of the thread that submits it, even though the worker thread is
         * created once and reused.
         */
        private final ExecutorService executor = TtlExecutors.getTtlExecutorService(Executors.newSingleThreadExecutor());

        @Autowired
        private Environment environment;

        /**
         * The path /localhost repeats the host name, so a request to it shows that the base URL
         * stops where the request URI begins rather than at a later match of the host.
         */
        @GetMapping({"/", "/localhost"})
        String urls() {
            return environment.getProperty("y9loadbalancer.baseUrl") + " " + environment.getProperty("test.loginUrl");
        }

        @GetMapping("/async")
        Callable<String> async() {
            return () -> "async";
        }

        @GetMapping("/ttl")
        String ttl() throws Exception {
            // The lookup runs on the executor's worker thread, not the request thread, and get()
            // blocks until it returns, so the response holds what that worker saw.
            return executor.submit(Y9PropertyHolder::getBaseUrl).get();
        }
    }

    @LocalServerPort
    private int port;

    /**
     * The host part of the URL decides the Host header the server receives, while the port is
     * always the random one the server bound; the whole body is read as UTF-8.
     */
    private String get(String host, String path) throws IOException {
        try (InputStream in = new URL("http://" + host + ":" + port + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void answersWithBaseUrlOfEachRequest() throws IOException {
        for (String host : new String[] {"localhost", "127.0.0.1"}) {
            String base = "http://" + host + ":" + port;
            assertEquals(base + " " + base + "/login", get(host, "/"));
        }
    }

    @Test
    void cutsRequestUriAtEndOfUrl() throws IOException {
        String base = "http://localhost:" + port;
        assertEquals(base + " " + base + "/login", get("localhost", "/localhost"));
    }

    @Test
    void letsAsyncRequestsThrough() throws IOException {
        // Returning a Callable makes Spring MVC finish the request asynchronously on another
        // thread; the test only needs the body to arrive intact.
        assertEquals("async", get("localhost", "/async"));
    }

    @Test
    void ttlTaskSeesBaseUrlOfItsRequest() throws IOException {
        for (String host : new String[] {"localhost", "127.0.0.1"}) {
            assertEquals("http://" + host + ":" + port, get(host, "/ttl"));
        }
    }
}
