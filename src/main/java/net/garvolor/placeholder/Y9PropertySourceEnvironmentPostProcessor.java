/*
 * Spring Boot hook that puts Y9PropertySource into the environment before beans are created, so
 * placeholders for y9loadbalancer.baseUrl can resolve.
 */
package net.garvolor.placeholder;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;

public class Y9PropertySourceEnvironmentPostProcessor implements EnvironmentPostProcessor, Ordered {

    /**
     * The default order of the processor.
     */
    public static final int ORDER = Ordered.HIGHEST_PRECEDENCE + 1;

    @Override
    public int getOrder() {
        // A small order value makes it run ahead of post-processors with larger order values.
        return ORDER;
    }

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        Y9PropertySource.addToEnvironment(environment);
    }

}
