/*
 * Exposes the key y9loadbalancer.baseUrl to Spring's Environment, resolving it per thread to the
 * base URL the filter stored for the current request. When no request value is set, it uses a
 * fallback read once from the environment at construction. addToEnvironment registers one instance
 * under the name y9.
 */
package net.garvolor.placeholder;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.core.env.StandardEnvironment;

public class Y9PropertySource extends PropertySource<Y9PropertyHolder> {
    /**
     * The name is the registration key that addToEnvironment checks, so adding it twice has no
     * effect.
     */
    public static final String Y9_PROPERTY_SOURCE_NAME = "y9";

    private static final String PREFIX = "y9loadbalancer.";

    private String defaultUrl;

    public Y9PropertySource(String name, ConfigurableEnvironment environment) {
        super(name);
        // This instance is not yet in the environment here, so the lookup only sees other sources
        // and cannot recurse into getProperty.
        defaultUrl = environment.getProperty(PREFIX + "baseUrl", "http://localhost:7055");
        // getProperty answers with this default on every thread outside a request.
    }

    @Override
    public Object getProperty(String name) {
        // Only y9loadbalancer.baseUrl is answered; any other name returns null, so Spring moves on
        // to later sources.
        if (name.startsWith(PREFIX)) {
            String type = name.substring(PREFIX.length());

            if (type.equals("baseUrl")) {
                String baseUrl = Y9PropertyHolder.getBaseUrl();
                return baseUrl != null ? baseUrl : defaultUrl;
            }
        }

        return null;
    }

    public static void addToEnvironment(ConfigurableEnvironment environment) {
        MutablePropertySources sources = environment.getPropertySources();
        PropertySource<?> existing = sources.get(Y9_PROPERTY_SOURCE_NAME);

        if (existing != null) {
            return;
        }

        Y9PropertySource y9Source = new Y9PropertySource(Y9_PROPERTY_SOURCE_NAME, environment);

        // Placed after system environment variables, so system properties and environment
        // variables win over it, while sources appended later rank below it.
        if (sources.get(StandardEnvironment.SYSTEM_ENVIRONMENT_PROPERTY_SOURCE_NAME) != null) {
            sources.addAfter(StandardEnvironment.SYSTEM_ENVIRONMENT_PROPERTY_SOURCE_NAME, y9Source);
        } else {
            sources.addLast(y9Source);
        }
    }

}
