/*
 * Starts Spring Boot contexts without a web server to check where Y9PropertySource sits among the
 * property sources and how the filter registration behaves. One test runs the post-processor again
 * and checks the existing source is kept, ranks two places after systemEnvironment, and still lets
 * a builder-supplied key under the y9loadbalancer prefix resolve. Another pushes a mock request
 * through the filter, then checks the base URL falls back to its default on this thread and on a
 * fresh one. The last shows that an application bean named placeholderThreadLocalFilter takes the
 * place of the default registration.
 */
package net.garvolor.placeholder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.FutureTask;

import javax.servlet.Filter;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class Y9PropertySourceTest {

    /**
     * Empty on purpose, so every bean in the context comes from auto-configuration.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class ReplacingApp {
        /**
         * Same bean name as the default registration but with no filter set, so a test can tell
         * which of the two the context kept.
         */
        @Bean
        FilterRegistrationBean<PlaceholderThreadLocalFilter> placeholderThreadLocalFilter() {
            return new FilterRegistrationBean<>();
        }
    }

    private static ConfigurableApplicationContext run(Class<?> app) {
        // Builder properties become default properties, the lowest-ranked source, so reading
        // "later" back for y9loadbalancer.other shows the higher-ranked Y9 source lets that key
        // fall through.
        return new SpringApplicationBuilder(app).web(WebApplicationType.NONE).properties("y9loadbalancer.other=later").run();
    }

    @Test
    void addsSourceOnceAfterSystemEnvironment() {
        try (ConfigurableApplicationContext context = run(App.class)) {
            ConfigurableEnvironment environment = context.getEnvironment();
            MutablePropertySources sources = environment.getPropertySources();
            PropertySource<?> y9 = sources.get(Y9PropertySource.Y9_PROPERTY_SOURCE_NAME);
            // Second run on an environment that was already processed; the assertSame below shows
            // the existing source is kept rather than replaced or added twice.
            new Y9PropertySourceEnvironmentPostProcessor().postProcessEnvironment(environment, null);
            assertSame(y9, sources.get(Y9PropertySource.Y9_PROPERTY_SOURCE_NAME));
            // Spring Boot's random source, added later at the same order, also goes right after systemEnvironment.
            assertEquals(sources.precedenceOf(sources.get("systemEnvironment")) + 2, sources.precedenceOf(y9));
            assertEquals("later", environment.getProperty("y9loadbalancer.other"));
        }
    }

    @Test
    void defaultHoldsOutsideRequests() throws Exception {
        try (ConfigurableApplicationContext context = run(App.class)) {
            // The filter is taken from the registration bean and given one mock request, so the
            // checks below show that once the request has ended the property is back at its
            // default.
            Filter filter = context.getBean("placeholderThreadLocalFilter", FilterRegistrationBean.class).getFilter();
            filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), new MockFilterChain());
            ConfigurableEnvironment environment = context.getEnvironment();
            assertEquals("http://localhost:7055", environment.getProperty("y9loadbalancer.baseUrl"));
            // A new thread that never handled a request must resolve the placeholder to the same
            // default as the filtering thread.
            FutureTask<String> other = new FutureTask<>(() -> environment.resolveRequiredPlaceholders("${y9loadbalancer.baseUrl}"));
            new Thread(other).start();
            assertEquals("http://localhost:7055", other.get());
        }
    }

    @Test
    void applicationBeanReplacesFilter() {
        try (ConfigurableApplicationContext context = run(ReplacingApp.class)) {
            // A null filter shows the bean under this name is the empty registration that
            // ReplacingApp declares.
            assertNull(context.getBean("placeholderThreadLocalFilter", FilterRegistrationBean.class).getFilter());
        }
    }
}
